/*
 * Exposes the t_def table through a content provider: onCreate prepares the database once and
 * keeps a writable handle, and query and update run against t_def whatever the URI says. After an
 * update, observers of the given URI are notified. Insert and delete change nothing and return
 * null and 0, and getType returns null.
 */
package com.lanvorio.www;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class WordContentProvider  extends ContentProvider {
  public static final String TAG = WordContentProvider.class.getSimpleName();
   private DatabaseHelper mOpenHelper;
   private SQLiteDatabase mDB;


   @Override
   public boolean onCreate() {
      Log.d(TAG, "[onCreate]");
      Context con = getContext();
      mOpenHelper = new DatabaseHelper(con);
      mOpenHelper.initializeDataBase();
      mDB = mOpenHelper.getWritableDatabase();
      return true;
   }

   @Override
   public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      Cursor cursor = null;
      try {
         Log.d(TAG, " query");
         SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
         qb.setTables("t_def");
         // The URI only decides who is notified; the projection, selection and sort order come
         // straight from the caller. Any exception makes query return null.
         cursor= qb.query(mDB, projection, selection, selectionArgs, null, null, sortOrder);
         cursor.setNotificationUri(getContext().getContentResolver(), uri);
      } catch (Exception e) {
         Log.e(TAG, "error sleeping", e);
         cursor = null;
      }
      return cursor;
   }

   @Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Log.d(TAG, " update");
		// Observers of the URI are notified even when no rows changed.
		int rowsAffected = mDB.update("t_def", values, selection, selectionArgs);
      getContext().getContentResolver().notifyChange(uri, null);
		Log.d(TAG, " updated rows:" + rowsAffected);
		return rowsAffected;
	}

   @Override
   public String getType(Uri uri) {
      return null;
   }

   @Override
   public Uri insert(Uri uri, ContentValues values) {
      return null;
   }

   @Override
   public int delete(Uri uri, String selection, String[] selectionArgs) {
      return 0;
   }
		
}
