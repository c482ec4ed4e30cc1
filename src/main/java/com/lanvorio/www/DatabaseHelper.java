package com.lanvorio.www;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database, creating it on first use from the SQL script bundled in the assets.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_FILE = "lanvorio.db";
	private static final String DB_SCRIPT = "lanvorio.sql";
	private static final int DB_VERSION = 1;
	private final Context mContext;

	public DatabaseHelper(Context context) {
		super(context, DB_FILE, null, DB_VERSION);
		mContext = context;
	}

	/**
	 * Makes sure the database exists; the first open runs onCreate.
	 */
	public void initializeDataBase() {
		getWritableDatabase();
	}

	/**
	 * Utils.ReadFile joins the script's lines without breaks, so statements are split on ';'.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String statement : Utils.ReadFile(DB_SCRIPT, mContext).split(";")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
