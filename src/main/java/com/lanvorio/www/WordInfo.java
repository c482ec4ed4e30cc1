/*
 * Holds one row of the t_def word table, and its static helpers read or write that table through a
 * SQLiteDatabase the caller passes in.
 */
package com.lanvorio.www;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class WordInfo {
	public String word, wordtype, worddef, wordsentence;
	public int isflagged;

	public WordInfo(String word, String wordtype, String worddef, String wordsentence,
		int isflagged)
	{
		this.word =word;
		this.wordtype =wordtype;
		this.worddef =worddef;
		this.wordsentence =wordsentence;
		this.isflagged =isflagged;
	}

	public WordInfo()
	{
	}

	public static void updateIsFlagged(SQLiteDatabase m_db, String word, boolean isFlagged)
	{
		ContentValues values =new ContentValues();
		// A null database makes this do nothing; otherwise every row whose word matches gets the
		// string "1" or "0".
		values.put("is_flagged", (isFlagged)?"1":"0");

		if(m_db != null)
			m_db.update("t_def", values, "word = ?", new String[]{word});
	}

	public static WordInfo getInfo(SQLiteDatabase m_db, String word)
	{
		WordInfo wi =new WordInfo();
		if( m_db != null && word != null ) {
			Cursor cur = m_db.query("t_def", new String[]{"word","word_type", "word_def", "sentence","is_flagged" },
					"word = ?", new String[]{word}, null, null, null);
			// If several rows match, each one overwrites the fields, so the last row wins; with no
			// match, or a null database or word, the strings stay null and isflagged stays 0.
			while (cur != null && cur.moveToNext()) {
				wi.word =cur.getString(0);
				wi.wordtype =cur.getString(1);
				wi.worddef =cur.getString(2);
				wi.wordsentence =cur.getString(3);
				wi.isflagged =cur.getInt(4);
			}
			cur.close();
		}
		return wi;
	}

	@Override
	public String toString()
	{
		return (new StringBuilder().append(word).append(" ").append(wordtype).append(" ")
			.append(worddef).append(" ").append(wordsentence)).toString();
	}
}
