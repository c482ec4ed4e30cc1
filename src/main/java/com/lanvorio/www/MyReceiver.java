/*
 * Posts a status-bar notification each time a broadcast reaches this receiver, and tapping it
 * opens LandingActivity. The title and body text are read from app string resources on every call.
 */
package com.lanvorio.www;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = MyReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (LevelUp.DEBUG) Log.v(TAG, "[onReceive]");

		NotificationManager nm = 
				(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	
		String notTicker = ctx.getString(R.string.not_ticker);
		String notTitle = ctx.getString(R.string.not_title);
		String notText = ctx.getString(R.string.not_text);
		
		// Create notification and intent
		Intent notIntent = new Intent(ctx, LandingActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and refreshes
		// its extras, so repeated broadcasts do not pile up separate pending intents.
		PendingIntent contentIntent = PendingIntent.getActivity(
				ctx, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// A small icon must be set for the system to show the notification; title, text and tap
		// action fill in the body.
		Notification notification = new NotificationCompat.Builder(ctx).
				setContentTitle(notTitle).
				setContentText(notText).
				setContentIntent(contentIntent).
				setSmallIcon(R.drawable.ic_notify).build();
		
		// One fixed id, so each broadcast replaces the earlier notification instead of stacking
		// another.
		nm.notify(LevelUp.LEVELUP_NOTIFY_ID, notification);		
	}
}
