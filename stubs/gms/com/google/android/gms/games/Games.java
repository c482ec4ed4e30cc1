/*
 * Stand-in for Google Play games services (not served by any registry): unlocked achievements and
 * submitted scores are only kept here, so that a run can read what the app sent.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Games {
    public static final Object API = "Games.API";
    public static final Object SCOPE_GAMES = "games";

    public static final class Achievements {
        public static final List<String> unlocked = new ArrayList<>();

        /**
         * Ignores the client and sends nothing; the call is only recorded.
         */
        public static void unlock(GoogleApiClient client, String achievementId) {
            unlocked.add(achievementId);
        }
    }

    public static final class Leaderboards {
        public static final Map<String, Long> scores = new LinkedHashMap<>();

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            scores.put(leaderboardId, score);
        }
    }
}
