/*
 * Fills each home-screen widget instance with a randomly chosen word, its part of speech,
 * definition and example sentence from the bundled SQLite database. getData picks a random
 * question id, reads its word, then looks up that word's definition. onUpdate calls getData once
 * per widget, so instances can show different words. Tapping the word block broadcasts an update
 * back to this provider, and tapping the icon opens LandingActivity.
 */
package com.lanvorio.www;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Random;

public class MyWidgetProvider extends AppWidgetProvider {
	private static final String TAG = MyWidgetProvider.class.getSimpleName();

	/**
	 * Opens the database on each call and closes it before returning.
	 */
	private final WordInfo getData(Context ctx) {
		DatabaseHelper myDbHelper = new DatabaseHelper(ctx);
		myDbHelper.initializeDataBase();
		SQLiteDatabase myDb = myDbHelper.getReadableDatabase();
		// nextInt(999) yields 0 to 998, so adding 1 gives an _id from 1 to 999 inclusive.
		int randomWord = new Random().nextInt((999 - 1) + 1) + 1;
		Cursor cursor;
		WordInfo mWordInfo = new WordInfo();

		cursor = myDb.query("t_question", 
				new String[] {"a0"}, 
				"_id = ?", 
				new String[]{Integer.toString(randomWord)}, 
				null, null, null);
		while (cursor.moveToNext()) {
			mWordInfo.word = cursor.getString(0);
		}
		cursor.close();

		cursor = myDb.query("t_def", 
				new String[] {"word_type", 
				"word_def", 
				"sentence"}, 
				"word = ?", 
				new String[]{mWordInfo.word}, 
				null, null, null);
		// Each matching row overwrites the fields, so the last row returned wins; the type is
		// wrapped, so "noun" becomes "(noun.) ".
		while (cursor.moveToNext()) {
			mWordInfo.wordtype = "(" + cursor.getString(0) + ".) ";
			mWordInfo.worddef = cursor.getString(1);
			mWordInfo.wordsentence = cursor.getString(2);
		}
		cursor.close();
		myDb.close();
		return mWordInfo;
	}

	@Override
	public void onUpdate(Context ctx, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		WordInfo mWordInfo = null;
		// Get all ids
		ComponentName thisWidget = new ComponentName(ctx, MyWidgetProvider.class);
		// Takes every id registered for this provider rather than the appWidgetIds argument, so
		// all instances refresh together.
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (int widgetId : allWidgetIds) {
			Random generator = new Random();
			int rand = generator.nextInt(100);
			mWordInfo = getData(ctx);

			RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.widget_layout);
			Log.w(TAG, String.valueOf(rand));

			// Set the text
			remoteViews.setTextViewText(R.id.widget_word, mWordInfo.word.toUpperCase());
			remoteViews.setTextViewText(R.id.widget_wordtype, mWordInfo.wordtype);
			remoteViews.setTextViewText(R.id.widget_worddef, mWordInfo.worddef);
			remoteViews.setTextViewText(R.id.widget_sentence, mWordInfo.wordsentence);

			// Register an onClickListener
			Intent intent = new Intent(ctx, MyWidgetProvider.class);

			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.widget_word_block, pendingIntent);
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
			
			Intent linkIntent = new Intent(ctx, LandingActivity.class);
			PendingIntent linkpending = PendingIntent.getActivity(ctx, 0, linkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.widget_icon, linkpending);
			// The RemoteViews now holds both click handlers, so this second push replaces the
			// first with the full set.
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
		}
	}
}
