/*
 * Lists the user's incorrect answers, newest first, each with the correct word, its definition and
 * example sentence, and the definition of the word chosen instead. onStart opens the database and
 * refills two static collections: the wrong answers from t_a, and a map from question id to the
 * correct word's details, joined from t_question and t_def. onResume then sets a subtitle with the
 * count and a new SummaryAdapter. Its getView reads those collections and queries the database for
 * each chosen word, so the database has to stay open between onStart and onStop.
 */
package com.lanvorio.www;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class WrongWordActivity extends AppCompatActivity
{
	private static final String TAG =WrongWordActivity.class.getSimpleName();

	/**
	 * These are static so the static SummaryAdapter can reach them, which also means every
	 * instance of this activity shares them.
	 */
	private static SQLiteDatabase mDB;
	private static ArrayList<answerData> mAnswerList;
	private static HashMap<String, questionData> mQuestionMap;
	private static String mAgoStr;
	private ListView mLV;
	private SummaryAdapter mAdap;
	private Resources mRes;

	private void openDB()
	{
		// Any failure here is only logged in debug builds and leaves mDB unchanged.
		try {
			DatabaseHelper dbh =new DatabaseHelper(this);
			dbh.initializeDataBase();
			mDB =dbh.getReadableDatabase();
			if(LevelUp.DEBUG) { Log.v(TAG, "m_db:" + mDB); }
		}catch(Throwable e) {
			if(LevelUp.DEBUG) { Log.v(TAG, e.getMessage()); }
		}
	}

	private void closeDB()
	{
		if(mDB != null) {
			mDB.close(); mDB =null;
		}
	}

	// respond to home button
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.setContentView(R.layout.word);
		mLV =findViewById(R.id.summary_lv);
		mRes =getResources();
		mAgoStr =mRes.getString(R.string.ago);
		mAnswerList =new ArrayList<answerData>();
		mQuestionMap =new HashMap<String, questionData>();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		if( LevelUp.DEBUG ) { Log.v(TAG, "[onStart]" + System.currentTimeMillis()); }
		// Data is reloaded on every start so answers added elsewhere show up; the database stays
		// open until onStop.
		openDB();

		// The collections are static and survive a stop, so they are cleared first; without this,
		// each restart would add the rows again.
		mAnswerList.clear();
		mQuestionMap.clear();
		get_Q_and_A_data();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		closeDB();
	}

	@Override
	public void onDestroy()
	{
		mAnswerList.clear();
		mQuestionMap.clear();
		closeDB();
		super.onDestroy();
	}


	// load the incorrect answers and their questions from the database
	private void get_Q_and_A_data()
	{
		String[] columns =null;
		String selection =null;
		String[] selectionArgs =null;
		String groupBy =null;
		String having =null;
		String orderBy =null;

		ArrayList<String> answerList =new ArrayList<String>();

		columns =new String[]{"qid","is_correct", "answer", "ts_begin", "ts_end", "setnum"};
		selection ="is_correct = ?";
		selectionArgs =new String[]{Integer.toString(0)};
		orderBy ="ts_end desc";
		// order by ts_end desc, so the most recent one first
		Cursor cur =mDB.query("t_a", columns, selection, selectionArgs, groupBy, having, orderBy);
		while(cur.moveToNext()) {
			mAnswerList.add(new answerData(cur.getInt(0), cur.getInt(1), cur.getString(2), cur.getLong(3), cur.getLong(4)));
			answerList.add(cur.getString(2));
		}
		cur.close();             // clean up
		// With no wrong answers the question query is skipped, so the map stays empty and the list
		// shows no rows.
		if( mAnswerList.size() == 0 ) {
			return;
		}

		// turn "[1, 2, 3]" into "(1, 2, 3)" for the "in" clause
		StringBuilder sb =new StringBuilder(mAnswerList.toString());
		sb.setCharAt(0, '(');
		sb.setCharAt(sb.length()-1, ')');
		if(LevelUp.DEBUG) { Log.v(TAG,"sb: " + sb); }

		// Joins each listed question to the t_def row whose word equals the question's a0 column,
		// which gives the correct word with its definition and sentence.
		String whereClause =" where t_question._id in " + sb + " and t_question.a0 = t_def.word";
		Cursor curq =mDB.rawQuery("select t_question._id, t_def.word, t_def.word_def, t_def.sentence " +
			"from t_def,t_question" + whereClause, null);
		while(curq.moveToNext()) {
			questionData qd =new questionData(curq.getString(0), curq.getString(1), curq.getString(2), curq.getString(3));
			if(LevelUp.DEBUG) { Log.v(TAG,"questionData: " + qd.toString()); }
			// The keys are qid text, so getView turns each answer's int qid into a string to look
			// it up; several wrong answers to one question share one entry.
			mQuestionMap.put(qd.qid, qd);
		}
		curq.close();             // clean up
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if( LevelUp.DEBUG ) { Log.v(TAG, "[onResume]" + System.currentTimeMillis()); }

		// onStart has already run by now, so the count matches the freshly loaded list.
		getSupportActionBar().setSubtitle(mAnswerList.size() + " Incorrect");

		mAdap =new SummaryAdapter(getApplicationContext());
		mLV.setAdapter(mAdap);
	}


	public class questionData
	{
		String qid, word, word_def, sentence;
		public questionData(String qid, String word, String word_def, String sentence) {
			this.qid =qid;
			this.word =word;
			this.word_def =word_def;
			this.sentence =sentence;
		}
		@Override
		public String toString() { return qid + " " + word + ": " + word_def; }
	}


	public class answerData
	{
		int qid, is_correct;
		String userAnswer;
		long ts_begin, ts_end;
		public answerData(int qid, int is_correct, String userAnswer, long ts_begin, long ts_end) {
			this.qid =qid;
			this.is_correct =is_correct;
			this.userAnswer =userAnswer;
			this.ts_begin =ts_begin;
			this.ts_end =ts_end;
		}
		/**
		 * Returning only the qid is what lets get_Q_and_A_data build its SQL in-list from
		 * mAnswerList.toString().
		 */
		@Override
		public String toString() { return Integer.toString(qid); }
	}




	/******************************
	 * Inner class SummaryAdapter *
	 ******************************/
	public static class SummaryAdapter
		extends BaseAdapter
		implements Filterable
	{
		private LayoutInflater mInflater;

		public SummaryAdapter(Context context) {
			mInflater =LayoutInflater.from(context);
		}


		// populate the view with values from the data strings
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if( convertView == null )
			{
				convertView =mInflater.inflate(R.layout.word_list_inflater, null);
				holder =new ViewHolder();
				holder.time_ago =convertView.findViewById(R.id.word_time_ago);
				holder.qtext =convertView.findViewById(R.id.word_qtext);
				holder.correctSentence =convertView.findViewById(R.id.word_sentence);
				holder.wrong_0 =convertView.findViewById(R.id.wrong_0);

				convertView.setTag(holder);
			} else {
				holder =(ViewHolder)convertView.getTag();
			}

			// Positions index mAnswerList directly and getCount uses its size, so rows keep its
			// newest-first order.
			answerData ad =mAnswerList.get(position);
			String qID =Integer.toString(ad.qid);
			// Null when no joined question row exists; the correct word's fields are then blank.
			questionData qd =mQuestionMap.get(qID);

			StyleBuilder sb =new StyleBuilder("");
			if( qd != null ) {
				sb.appendBold(qd.word.toUpperCase() + ": ");
				sb.append(qd.word_def);
			}
			holder.qtext.setText(sb.getSpannableStringBuilder());

			holder.correctSentence.setText(qd != null ? qd.sentence : "");
			holder.time_ago.setText(Utils.calcTimeSince(ad.ts_end) + " " + mAgoStr);

			sb.clear();
			sb.appendBold(ad.userAnswer + ": ");
			// Each row that is shown runs one query for the chosen word's definition, through the
			// static mDB that onStop closes.
			WordInfo wi =WordInfo.getInfo(mDB, ad.userAnswer);
			sb.append(wi.worddef);
			holder.wrong_0.setText(sb.getSpannableStringBuilder());

			return convertView;
		}

		@Override
		public Filter getFilter() {
			return null;
		}


		static class ViewHolder
		{
			public TextView time_ago;
			public TextView qtext;
			public TextView correctSentence;
			public TextView wrong_0;
		}


		@Override
		public Object getItem(int position) {
			return null;
		}


		@Override
		public long getItemId(int position) {
			return 0;
		}


		@Override
		public int getCount() {
			return mAnswerList.size();
		}
	}
}
