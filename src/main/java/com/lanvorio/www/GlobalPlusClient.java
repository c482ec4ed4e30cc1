/*
 * Holds one app-wide Google API client for Play Games and Plus, and tracks whether it is signed
 * in. An achievement and a leaderboard score can be queued with unlockAchievement and
 * updateLeaderboard; they are sent only in onConnected and then cleared, so they must be queued
 * before the connection completes. connect builds and starts a new client, and disconnect tears it
 * down and clears the signed-in flag.
 */
package com.lanvorio.www;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

public class GlobalPlusClient extends Application {
    private static final String TAG = GlobalPlusClient.class.getSimpleName();
    private GoogleApiClient m_client;
    /**
     * Set true in onConnected and false on suspension or disconnect.
     */
    private boolean m_isSignedIn = false;
    private String m_achievement = null;
    private String m_leaderboard = null;
    private int m_score = 0;
    private GoogleApiClient.OnConnectionFailedListener m_listener =
            new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    Log.d(TAG, "[onConnectionFailed]");
                }

            };

    GoogleApiClient.ConnectionCallbacks m_callBacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            Log.d(TAG, "[onConnected]");
            // Each pending request is sent once and then cleared, so a later reconnect does not
            // send it again.
            m_isSignedIn = true;

            if(m_achievement != null) {
                Games.Achievements.unlock(m_client, m_achievement);
                m_achievement = null;
            }
            if(m_leaderboard != null) {
                Games.Leaderboards.submitScore(m_client, m_leaderboard, m_score);
                m_leaderboard = null;
                m_score = 0;
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Log.d(TAG, "[onConnectionSuspended]");
            m_isSignedIn = false;
        }
    };

    public GoogleApiClient getApiClient() {
        return m_client;
    }

    public boolean isSignedIn() {
        return m_isSignedIn;
    }

    /**
     * Returns -1 without creating a client when Play services are unavailable. Otherwise it
     * returns 0, meaning a connection was started, not that it succeeded.
     */
    public int connect(Context context) {
        int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (available != ConnectionResult.SUCCESS &&
                available != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            return -1;
        }

        m_client = new GoogleApiClient.Builder(this)
                .addApi(Plus.API)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addConnectionCallbacks(m_callBacks)
                .addOnConnectionFailedListener(m_listener)
                .build();
        m_client.connect();
        return 0;
    }
    public void disconnect() {
        if ((m_client != null) && (m_client.isConnected())) {
            m_client.disconnect();
        }
        // The flag is cleared even when there was no client or it was not connected.
        m_isSignedIn = false;
    }

    /**
     * Only queues the request. It is sent on the next onConnected, and a second call before then
     * replaces the first.
     */
    public void unlockAchievement(final String achievement) { m_achievement = achievement; }
    public void updateLeaderboard(final String leaderboard, final int score) {
        m_leaderboard = leaderboard;
        m_score = score;
    }

}
