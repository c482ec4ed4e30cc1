/*
 * Shows the results of one answer set: the action bar carries the counts of right and wrong
 * answers, an icon, how long ago the set ended and the average answer time, and a list shows one
 * row per answer. onStart opens the database and loads the answers, the questions they name and
 * the set's end time into static fields. onResume then totals those answers and attaches a new
 * SummaryAdapter, whose rows read the same static lists and database handle. onStop closes the
 * database again. For a wrong answer, tapping its row toggles a flag on the correct word in the
 * database.
 */
package com.lanvorio.www;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class SummaryActivity extends AppCompatActivity {

	private static final String TAG = SummaryActivity.class.getSimpleName();
	
	/**
	 * All state sits in static fields so the nested static SummaryAdapter can read it; each
	 * onStart reloads the lists and reopens mDB.
	 */
	private static Resources mRes;
	/**
	 * Set number from the SETID extra; zero or below makes get_Q_and_A_data load answers from
	 * every set. A bundle without the key reads as 0, and with no extras at all the static value
	 * is left as it was.
	 */
	private static int mSetId;
	private static SQLiteDatabase mDB;
	/**
	 * One entry per t_a row loaded, in ts_end order when a set is chosen; a row's ListView
	 * position is its index here.
	 */
	private static ArrayList<RawAnswer> mAnswerList;
	/**
	 * Question rows keyed by question id, filled only for ids that appear in mAnswerList; getView
	 * looks up each answer's question here.
	 */
	private static HashMap<Integer, RawQ> mQuestionMap;
	private static ListView mLV;
	private static TextView mTimeAgo;
	private static TextView mAvgTime;
	private static SummaryAdapter mAdap;
	/**
	 * The set's ts_end from t_set, taken as milliseconds since the epoch because
	 * Utils.calcTimeSince subtracts it from System.currentTimeMillis.
	 */
	private static long mSetTimeStamp;
	private static String mStarFill, mStarOutline;
	
	private static int mColorRed, mColorGreen, mColorHoloRed
	                 , mColorHoloBlueDark;
	
   @TargetApi(Build.VERSION_CODES.HONEYCOMB)
   @SuppressLint("UseSparseArrays")
   @SuppressWarnings("deprecation")
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Log.i(TAG, "[onCreate]" + System.currentTimeMillis());
      
      getSupportActionBar().setDisplayHomeAsUpEnabled(true); 

      Bundle extras = getIntent().getExtras();
      if (extras != null) {
         mSetId = extras.getInt("SETID");
      }
      // The containers are created here, before onStart first clears and fills them.
      mAnswerList = new ArrayList<RawAnswer>();
      mQuestionMap = new HashMap<Integer, RawQ>();
      
      mRes = getResources();
      mColorRed = ContextCompat.getColor(this, R.color.red);
      mColorGreen = ContextCompat.getColor(this, R.color.green2);
      mColorHoloRed = ContextCompat.getColor(this, R.color.holo_red_dark);
      mColorHoloBlueDark = ContextCompat.getColor(this, R.color.holo_blue_dark);
      
      mStarFill = mRes.getString(R.string.star_filled);
      mStarOutline = mRes.getString(R.string.star_outline);

      setContentView(R.layout.summary);
      
      mLV = findViewById(R.id.summary_lv);
      
      LayoutInflater inflater = LayoutInflater.from(this);
      // The custom right-aligned action bar view holds the time-ago and average-time text that
      // onResume fills in.
      View customSummary = inflater.inflate(R.layout.custom_summary, null);
      mTimeAgo = customSummary.findViewById(R.id.custom_ab_timeago);
      mAvgTime = customSummary.findViewById(R.id.custom_ab_avgtime);
      ActionBar.LayoutParams p = new ActionBar.LayoutParams(Gravity.RIGHT);
      getSupportActionBar().setCustomView(customSummary, p);
      getSupportActionBar().setDisplayShowCustomEnabled(true);      
 
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case android.R.id.home:
            finish();
            return true;
      }
      return super.onOptionsItemSelected(item);
   }

   
   /**
    * Any Throwable from preparing or opening the database is caught and only logged; mDB is
    * assigned only when getReadableDatabase returns.
    */
   private void openDB()  {
		try {
			DatabaseHelper dbHelper = new DatabaseHelper(this);
			dbHelper.initializeDataBase();
			mDB = dbHelper.getReadableDatabase();
		} catch (Throwable e) {
		  Log.e(TAG, e.getMessage()); 
		}
   }

   private void closeDB()  {
		// mDB is set to null after closing, so a second call, as from onStop then onDestroy, does
		// nothing.
		if (null != mDB)  {
			mDB.close();
			mDB = null;;
		}
	}
   
   @Override
   public void onStart() {
      super.onStart();
      Log.d(TAG, "[onStart] beg: " + System.currentTimeMillis());
      // The database is opened on every start and closed on every stop.
      openDB();
      // Clearing before the reload keeps rows from appearing twice when the activity is started
      // again.
      mAnswerList.clear();
      mQuestionMap.clear();

      get_Q_and_A_data();
      
      Log.d(TAG, "[onStart] end: " + System.currentTimeMillis());
   }
   
   @Override 
   public void onStop() {
      super.onStop();
      closeDB();
   }
   
   @Override
   public void onDestroy() {
      super.onDestroy();
      mAnswerList.clear();
      mQuestionMap.clear();
      closeDB();
   }
   
   /**
    * Runs three queries on mDB in order: the answers, then the questions those answers name, then
    * the set's end time; the second query needs mAnswerList already filled.
    */
   private void get_Q_and_A_data() { 
      //re-populate the all answers list
      final String[] colA = {"qid"          // 0
                          ,"is_correct"     // 1  
                          ,"answer"         // 2  
                          ,"ts_begin"       // 3  
                          ,"ts_end"         // 4  
                          ,"setnum"         // 5  
                           };
      String wherecls;
      String[] selArgs = {Integer.toString(mSetId)};
      String orderBy;

      // A set id of zero or below drops both the filter and the ORDER BY, so every answer in t_a
      // is loaded.
      if (mSetId <= 0)  {
         wherecls = null;
         selArgs = null;
         orderBy = null;
      } else  {
         wherecls = "setnum = ?";
         orderBy = "ts_end asc";
      }
      Cursor curA = mDB.query("t_a", colA, wherecls, selArgs, null, null
            , orderBy);
      while (curA.moveToNext()) {
         RawAnswer ansRow = new RawAnswer(
               curA.getString(0) // qid       
             , curA.getString(1) // is_correct       
             , curA.getString(2) // answer    
             , curA.getString(3) // ts_b      
             , curA.getString(4) // ts_e     
             , curA.getString(5) // setnum     
            );
          mAnswerList.add(ansRow);
        }
      curA.close();
      
      // Builds the IN list from the list's own string form by swapping its square brackets for
      // parentheses, e.g. [a, b] becomes (a, b); the items are whatever RawAnswer.toString gives.
      // An empty list gives ().
      StringBuilder sb = new StringBuilder(mAnswerList.toString());
      sb.setCharAt(0, '(');
      sb.setCharAt(sb.length()-1, ')');
      if (LevelUp.DEBUG) Log.v(TAG, "sb: " + sb);
      
      final String Q_columns[] = {"_id"
                               ,"posit"
                               ,"a0"
                               ,"i1"
                               ,"i2"
                               ,"i3"
                               ,"i4"
                               };
      // The id list is written into the SQL text itself, so no selection arguments are passed to
      // this query.
      String whereCls = "_id" 
                       + " in " 
                       + sb.toString();
      Cursor curQ = mDB.query("t_question", Q_columns, whereCls
                                   ,null // selArgs
                                   ,null // groupBy
                                   ,null // having
                                   ,null); // orderBy
      while (curQ.moveToNext()) {
         RawQ rq = new RawQ(
                            curQ.getString(0) //id
                           ,curQ.getString(1) //pos
                           ,curQ.getString(2) //a0
                           ,curQ.getString(3) //i1
                           ,curQ.getString(4) //i2
                           ,curQ.getString(5) //i3
                           ,curQ.getString(6) //i4
                           );
         // Keyed by rq.qid, the same key getView uses with ansObj.qid; several answers to one
         // question share one entry.
         mQuestionMap.put(rq.qid, rq);
      }
      curQ.close();
      
      final String[] colS = {"ts_end"};
      String[] selArgsS = {Integer.toString(mSetId)};
      Cursor cs = mDB.query("t_set", colS
                  , "setnum = ?"  //WHERE
                  , selArgsS  //selection arg
                  , null  //groupBy
                  , null  //having
                  , null  //orderBy
                  );
      // If several rows match, the last one read wins; if none match, mSetTimeStamp keeps its
      // earlier value.
      while (cs.moveToNext()) {
         mSetTimeStamp = cs.getLong(0);
      }
      cs.close();
   }


   /**
    * Runs after onStart has loaded the data, recomputes the totals, and replaces the adapter so
    * the list redraws from mAnswerList.
    */
   @Override
   public void onResume() {
      super.onResume();
      Log.d(TAG, "[onResume]" + System.currentTimeMillis());

      int sum_correct = 0, sum_wrong=0;
      int ms_elapsed = 0;
      
      for (RawAnswer ans : mAnswerList) {
         // Adding is_correct counts correct answers, since getView treats 1 as correct; each
         // answer's time is ts_end minus ts_begin in milliseconds.
         sum_correct += ans.is_correct;
         ms_elapsed += ans.ts_end - ans.ts_begin;
      }
      // Every answer not counted as correct is counted as wrong.
      sum_wrong = mAnswerList.size() - sum_correct;
      Log.d(TAG, " sum_correct:" + sum_correct + " ;sum_wrong:" + sum_wrong);
      // The icon is chosen from the correct count out of the total answers.
      int resId = Icon.chooseImageResource(sum_correct, mAnswerList.size());
      getSupportActionBar().setIcon(resId);   
      
      mTimeAgo.setText(Utils.calcTimeSince(mSetTimeStamp) 
            + " " + mRes.getString(R.string.ago));
      
      String qs_correct = Integer.toString(sum_correct);
      String check = mRes.getString(R.string.good_check);
      String qs_wrong = Integer.toString(sum_wrong);
      String x = mRes.getString(R.string.light_diag_cross);
      // The title joins the two counts with the good_check and light_diag_cross strings.
      getSupportActionBar().setTitle(" " + qs_correct + check + ", " + qs_wrong + " " + x);

      DecimalFormat df = new DecimalFormat("0.0");
      String s_elapsed = new String();
      // Integer division drops the millisecond remainder first: 10000 ms over 3 answers gives
      // 3333, then 3.333 s, shown as 3.3. The empty-list branch avoids dividing by zero and shows
      // 0.0.
      if (mAnswerList.size() > 0)  {
         s_elapsed = df.format((ms_elapsed / mAnswerList.size() ) / 1000.0f);
      } else {
         s_elapsed = df.format(0);
      }
      mAvgTime.setText(s_elapsed + mRes.getString(R.string.seconds_abbrev));

      
      mAdap  = new SummaryAdapter(SummaryActivity.this);
      mLV.setAdapter(mAdap);         

   }
   
   /**
    * Reads SummaryActivity's static fields directly: getCount follows mAnswerList, while getItem
    * returns null and getItemId 0 for every position, so rows are found only by position.
    */
   public static class SummaryAdapter extends BaseAdapter {
      private LayoutInflater m_Inflater;
      private Context m_context;
      
      public SummaryAdapter(Context sumAct) {
         m_Inflater = LayoutInflater.from(sumAct);
         m_context = sumAct;
      }
      
      /**
       * Holds the views looked up when a row is first inflated; it is stored on the row with
       * setTag so a recycled row reuses them through getTag.
       */
      static class ViewHolder {
         public TextView answer_color;   // colored bar
         public TextView qtext;          // question
         public TextView answered_choice;// chosen answer
         public TextView check_or_x;     // bold check or x
         public TextView answered_correction_line; //tag: the correction is:
         public TextView percent_correct;
         public TextView a0;
         public TextView i1;
         public TextView i2;
         public TextView i3;
         public TextView answered_correction; // the correct answer
         public TextView answered_sentence;   // sentence
         public TextView small_time;    // smaller time
         public TextView bad_star;
         public RelativeLayout answer_block;
         public RelativeLayout summaryContent;
         public TextView qid;
      }

      @Override
      public int getCount() {
         return mAnswerList.size();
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
      public View getView(final int position, View convertView, ViewGroup parent) {
         ViewHolder holder;
         if (convertView == null) {
            convertView = m_Inflater.inflate(R.layout.summary_list_inflater, null);
            holder = new ViewHolder();
            holder.answer_color = convertView.findViewById(R.id.answer_color);
            holder.qtext = convertView.findViewById(R.id.qtext);
            holder.answered_choice = convertView.findViewById(R.id.answered_choice);
            holder.check_or_x = convertView.findViewById(R.id.check_or_x);
            holder.answered_correction_line = convertView.findViewById(R.id.answered_correction_line);
            holder.answered_correction = convertView.findViewById(R.id.answered_correction);
            holder.answered_sentence = convertView.findViewById(R.id.answered_sentence);
            holder.small_time = convertView.findViewById(R.id.small_time);
            holder.bad_star = convertView.findViewById(R.id.badstar_tv);
            holder.answer_block = convertView.findViewById(R.id.sum_rel_block);
            convertView.setTag(holder);
         } else {
            holder = (ViewHolder) convertView.getTag();
         }
         
         if (LevelUp.DEBUG) Log.v(TAG, "pos[" + position + "]convertView " 
               + (convertView != null ? "NOT null" : "null")); //debug
                  
         // The row position indexes mAnswerList directly, and the question is found in
         // mQuestionMap by the answer's qid.
         final RawAnswer ansObj = mAnswerList.get(position);
         final RawQ rq = mQuestionMap.get(ansObj.qid);
         WordInfo wi;
         // The "Which means: " prefix is removed from the question text before it is shown.
         holder.qtext.setText(rq.questionText.replace("Which means: ", ""));
         
         // Each view changed in one branch is also set in the other, because a recycled row may
         // carry state from either kind of answer; the correct branch also removes any click
         // listener.
         if (mAnswerList.get(position).is_correct == 1) {
            //correct
            Log.d(TAG, "in position["+position+"]  is_correct: " + mAnswerList.get(position).is_correct);
            holder.answer_color.setBackgroundColor(mColorGreen);
            holder.check_or_x.setBackgroundResource(R.drawable.circlegreengray);
            holder.check_or_x.setText(R.string.good_check);
            holder.answered_correction_line.setVisibility(View.GONE);
            holder.answered_correction.setVisibility(View.GONE);
            holder.answered_sentence.setVisibility(View.GONE);
            holder.answered_choice.setTextColor((Color.BLACK));
            holder.answered_choice.setText(ansObj.userAnswer.toUpperCase());
            holder.bad_star.setVisibility(View.GONE);
            holder.answer_block.setOnClickListener(null);
         } else {
            //incorrect
            Log.d(TAG, "in position["+position+"]  is_correct: " + mAnswerList.get(position).is_correct);
            holder.answer_color.setBackgroundColor(mColorRed);
            holder.check_or_x.setBackgroundResource(R.drawable.circleredgray);
            holder.check_or_x.setText(R.string.bad_x);
            holder.answered_correction_line.setVisibility(View.VISIBLE);
            holder.answered_correction.setVisibility(View.VISIBLE);
            holder.answered_sentence.setVisibility(View.VISIBLE);
            // The correction is the the_corr string followed by the correct answer a0 in bold
            // black capitals.
            StyleBuilder sb = new StyleBuilder(m_context.getString(R.string.the_corr) + " ");
            sb.appendWithStyle(new StyleSpan(Typeface.BOLD)
                              , Color.BLACK
                              , rq.a0.toUpperCase()
                              );
            // Looks up the correct word's example sentence and flag through mDB, so it relies on
            // the database opened in onStart.
            wi = WordInfo.getInfo(mDB, rq.a0);            
            holder.answered_sentence.setText(wi.wordsentence);
            holder.answered_correction.setText(sb.getSpannableStringBuilder());
            holder.answered_choice.setTextColor(mColorHoloRed);
            holder.answered_choice.setText(ansObj.userAnswer.toLowerCase());
           // A flagged word gets a filled blue star, an unflagged one a light gray outline.
           if (wi.isflagged == 1)  {
              holder.bad_star.setTextColor(mColorHoloBlueDark);
              holder.bad_star.setText(Html.fromHtml(mStarFill));
            } else  {
               holder.bad_star.setTextColor(Color.LTGRAY);
               holder.bad_star.setText(Html.fromHtml(mStarOutline));
            }
            holder.bad_star.setVisibility(View.VISIBLE);
            final ViewHolder vh = holder;
            // Tapping the row flips the word's flag: the star is redrawn from the value just read
            // and the opposite value is written, e.g. a word read as flagged (1) gets an outline
            // star and is stored as unflagged.
            holder.answer_block.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View arg0) {
                  Log.d(TAG, "   onClick star");
                  // The flag is read again at click time instead of reusing wi, so repeated taps
                  // toggle from the stored value.
                  WordInfo wi = WordInfo.getInfo(mDB, rq.a0);
                  if (wi.isflagged == 1) {
                     vh.bad_star.setTextColor(Color.LTGRAY);
                     vh.bad_star.setText(Html.fromHtml(mStarOutline));
                  } else  {
                     vh.bad_star.setTextColor(mColorHoloBlueDark);
                     vh.bad_star.setText(Html.fromHtml(mStarFill));
                  }
                  boolean flag = (wi.isflagged == 1) ? false : true;
                  WordInfo.updateIsFlagged(mDB, rq.a0, flag);
               }
            });
         }
         // Time for this answer in seconds with one decimal, e.g. 4300 ms shows as 4.3 followed by
         // the seconds abbreviation.
         long ms_elapsed = ansObj.ts_end - ansObj.ts_begin;
         DecimalFormat df = new DecimalFormat("0.0");
         String abbr = m_context.getString(R.string.seconds_abbrev);
         holder.small_time.setText(df.format(ms_elapsed / 1000.0f) + abbr);
         return convertView;
      }
   }
}
