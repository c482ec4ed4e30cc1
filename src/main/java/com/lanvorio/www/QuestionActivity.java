/*
 * Runs one multiple-choice vocabulary set, one question at a time, from a comma-separated list of
 * question ids passed in the launching intent. Each question is loaded from the local SQLite
 * database and its answers are shown in a list. A tap scores the answer, buffers it in memory, and
 * either opens an explanation dialog or moves straight on. Once the answer count reaches the set
 * size, the buffered answers and a summary row are written in one transaction, the stored set
 * number is raised, and the counts go back to the caller. Long presses can open a sentence hint
 * whose word is read aloud by text-to-speech.
 */
package com.lanvorio.www;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Listens for text-to-speech initialisation, which finishes asynchronously after onCreate creates
 * the engine with this activity as the listener.
 */
public class QuestionActivity extends AppCompatActivity
        implements TextToSpeech.OnInitListener {
    private static final String TAG = QuestionActivity.class.getSimpleName();

    /**
     * Question on screen; displayQuestion replaces it for each index, and it stays null until the
     * first question loads.
     */
    private RawQ m_rq;
    /**
     * These views are static so the static helpers and listeners can reach them; each onCreate
     * assigns them again from the new layout.
     */
    private static TextView m_qDir;
    private static TextView m_qHeading;
    private static ProgressBar m_pb;
    private static TextView m_qText;
    private static ListView m_lv;
    /**
     * Sets how many answer rows the list shows and the letter in front of each.
     */
    private static String[] m_letters = {"A", "B", "C", "D", "E"};
    /**
     * Answers for the current question, indexed by list position; the adapter and both click
     * listeners read from it.
     */
    private static String[] m_answers = new String[0];

    /**
     * Static so speakOut, which is static, can use it; onCreate creates it and onDestroy shuts it
     * down.
     */
    private static TextToSpeech mTTS;

    /**
     * Answers buffered for the current set; only insertSet writes them to the database, and
     * quitting clears them.
     */
    private ArrayList<ContentValues> m_cvList;
    private Dialog m_explDialog;
    private Dialog m_sentenceDialog;

    /**
     * Question ids parsed from the intent; m_index points into it and also counts the questions
     * answered so far.
     */
    private ArrayList<String> m_QidList;
    private int m_index = 0;
    private int m_setId = 0;
    private int m_correct = 0;
    private int m_incorrect = 0;
    /**
     * Planned number of questions; when the id list runs out early, displayQuestion lowers it to
     * the number answered so the set can still be saved.
     */
    private int m_maxQLimit;

    private static SharedPreferences m_prefs;
    private static Resources m_res;
    private static int m_displayWidth;
    private static int m_displayHeight;
    /**
     * Minimum answer-row height in pixels, taken from resources and then overridden for some
     * display sizes in onCreate.
     */
    private static float m_listHeight;

    /**
     * Current star state of the wrong and correct words in the open explanation dialog; each star
     * click flips it before writing it back.
     */
    private boolean m_wrongStarred, m_correctStarred;
    private static SQLiteDatabase mDB;
    /**
     * Parse refuses a second initialize in one process, so only the first QuestionActivity calls
     * it.
     */
    private static boolean s_parseInitialized = false;

    private static final String QID_KEY = "qidState";
    private static final String MAXQ_KEY = "maxQState";
    private static final String INDEX_KEY = "indexState";
    private static final String SETID_KEY = "setIdState";
    private static final String CV_KEY = "cvState";

    @Override
    public void onInit(int status) {
        Log.d(TAG, "[onInit]");
        // A failed or unsupported language is only logged; speakOut still calls the engine.
        if (status == TextToSpeech.SUCCESS) {

            Locale thisLocal = getResources().getConfiguration().locale;

            // Uses the device's configured locale, so the spoken word follows the system language.
            int result = mTTS.setLanguage(thisLocal);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            }
        } else {
            Log.e("TTS", "Initilization Failed!");
        }

    }

    /**
     * QUEUE_FLUSH drops any speech still playing, so repeated taps restart the word instead of
     * queuing it.
     */
    private static void speakOut(String s) {
        mTTS.speak(s, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Builds one row per letter and reuses each row's view holder, so the child views are looked
     * up only when a row is first inflated.
     */
    private class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * The count follows m_letters and not m_answers, so m_answers needs at least as many
         * entries as there are letters.
         */
        public int getCount() {
            return m_letters.length;
        }

        public String getItem(int position) {
            return m_answers[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Listeners, height and margins are set only on new rows; recycled rows keep them and
            // only get new text below.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.question_row_inflater, null);
                holder = new ViewHolder();

                holder.answerLetter = convertView.findViewById(R.id.answerLetter);
                holder.answerText = convertView.findViewById(R.id.answerText);
                holder.answerBlock = convertView.findViewById(R.id.answerBlock);
                holder.answerBlock.setOnClickListener(mButtonClickListener);
                holder.answerBlock.setOnLongClickListener(mButtonLongClickListener);
                // The rounded m_listHeight gives each answer block its minimum height, e.g. 84.0
                // becomes 84 pixels.
                holder.answerBlock.setMinimumHeight(Math.round(m_listHeight));

                //for tall displays
                if (m_displayHeight > 1000) {
                    // Displays taller than 1000 pixels give each block 16-pixel side and 8-pixel
                    // vertical margins.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(16, 8, 16, 8);
                    holder.answerBlock.setLayoutParams(layoutParams);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Position p shows letter m_letters[p] next to answer m_answers[p], e.g. position 2
            // shows "C".
            holder.answerLetter.setText(m_letters[position]);
            holder.answerText.setText(m_answers[position]);

            return convertView;
        }


    }

    /**
     * Caches a row's child views in the row's tag so getView does not look them up again.
     */
    private static class ViewHolder {
        TextView answerLetter;
        TextView answerText;
        RelativeLayout answerBlock;
    }



    /**
     * Copies or prepares the database through the helper, then opens it for writing; if anything
     * throws, mDB keeps its old value, which can be null.
     */
    private void openDB() {
        try {
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            if (LevelUp.DEBUG) Log.v(TAG, "DBH:" + dbHelper);
            dbHelper.initializeDataBase();

            mDB = dbHelper.getWritableDatabase();
            if (LevelUp.DEBUG) Log.v(TAG, "mDB:" + mDB);
        }//try
        catch (Throwable e) {
            if (LevelUp.DEBUG) Log.v(TAG, e.getMessage());
        }
    }

    /**
     * Setting mDB to null lets displayQuestion notice the closed database and reopen it.
     */
    private void closeDB() {
        if (mDB != null) { mDB.close(); }
        mDB = null;
    }

    /**
     * Does nothing unless the sentence-hint preference is on; returning false in that case lets
     * the normal long-click handling go on.
     */
    private View.OnLongClickListener mButtonLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {
            boolean doSentence = m_prefs.getBoolean("DOSENTENCEHINT", false);
            if (doSentence) {
                // Uses the row's list position to find its answer; a view no longer in the list
                // gives INVALID_POSITION and is ignored.
                int position = m_lv.getPositionForView(view);
                if (position == AdapterView.INVALID_POSITION) return false;
                String answer = m_answers[position];
                displaySentence(answer);
                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Scores the tapped answer against the correct word a0 by exact string match, records it, and
     * advances before deciding whether to explain.
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        public void onClick(View view) {

            int position = m_lv.getPositionForView(view);
            if (position == AdapterView.INVALID_POSITION) return;

            // The end time is taken before any dialog opens, so time spent reading the explanation
            // is not counted; e.g. begin 1000 and end 4500 give 3500 ms.
            m_rq.ts_end = System.currentTimeMillis();
            String answer = m_answers[position];

            boolean isCorrect;
            if (m_rq.a0.equals(answer)) {
                isCorrect = true;
                m_correct++;
            } else {
                isCorrect = false;
                m_incorrect++;
            }

            // Stored before m_index moves on, so the record belongs to the question just answered.
            storeAnswer(m_rq, isCorrect, answer);
            if (LevelUp.DEBUG) Log.v(TAG, "[answered] " + isCorrect + ", " + answer);
            // Advanced now so that whether the explanation's Continue button or the direct path
            // calls showNextQuestion, it sees the next index.
            m_index++;
            if (LevelUp.DEBUG) Log.v(TAG, "[answered] m_index: " + m_index);

            // The explanation dialog is shown unless the preference has been turned off.
            boolean doExplain = m_prefs.getBoolean("DOEXPLAIN", true);
            if (doExplain) {
                displayExplanation(position, isCorrect);
            } else {
                showNextQuestion();
            }
        }
    };

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * Stops and releases the speech engine and closes the database when the activity is destroyed.
     */
    @Override
    public void onDestroy() {

        // Don't forget to shutdown mTTS!
        if (mTTS != null) {
            mTTS.stop();
            mTTS.shutdown();
        }

        closeDB();
        super.onDestroy();
    }

    /**
     * Sets up speech, views, the custom action bar heading and progress bar, size-based layout
     * tuning, the question list from the intent, and the database. The first question is shown
     * later, in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LevelUp.DEBUG) Log.v(TAG, "[onCreate]");

        //start TTS
        mTTS = new TextToSpeech(this, this);

        setContentView(R.layout.question);

        m_qDir = findViewById(R.id.qdir);
        m_qText = findViewById(R.id.qtext);
        m_lv = findViewById(R.id.lv_answers);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.custom_question, null);
        m_qHeading = v.findViewById(R.id.custom_ab_qheading);
        m_pb = v.findViewById(R.id.custom_ab_progressbar);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(Gravity.LEFT);
        getSupportActionBar().setCustomView(v, params);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        m_prefs = getSharedPreferences("LEVELUP_PREFS", MODE_PRIVATE);
        m_res = getResources();
        m_listHeight = m_res.getDimension(R.dimen.list_height);
        m_displayWidth = m_res.getDisplayMetrics().widthPixels;
        m_displayHeight = m_res.getDisplayMetrics().heightPixels;
        if (LevelUp.DEBUG) Log.v(TAG, "width: " + m_displayWidth + "; height: " + m_displayHeight);

        // tune question lines and answer rows to the display height
        if (m_displayHeight < 350) {
            // Under 350 pixels high, the question gets two lines, the list loses its top margin,
            // and rows shrink to 34 pixels.
            m_qText.setMinLines(2);
            m_qText.setPadding(8, 3, 8, 3);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_lv.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, layoutParams.bottomMargin);
            m_lv.setLayoutParams(layoutParams);
            m_listHeight = 34;
        } else if (m_displayHeight <= 480) {
            m_qText.setMinLines(2);
            m_lv.setPadding(0, 0, 0, 0);
        } else if (m_displayHeight <= 800) {
            // The branches are checked in order, so e.g. a height of 800 gets three minimum lines
            // and keeps the resource row height.
            m_qText.setMinLines(3);
        } else if (m_displayHeight <= 960) {
            m_qText.setLines(5);
            m_listHeight = 90;
        } else if (m_displayHeight <= 1920) {
            m_qText.setLines(5);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_lv.getLayoutParams();
            layoutParams.setMargins(10, layoutParams.topMargin, 10, layoutParams.bottomMargin);
            m_lv.setLayoutParams(layoutParams);
            m_lv.setDividerHeight(10);
        }

        // These two exact screen sizes override the height rules, e.g. 800x1280 first takes the
        // 1920 branch and then gets 84-pixel rows and seven lines.
        if (((m_displayWidth == 600) && (m_displayHeight == 1024)) ||
                ((m_displayWidth == 800) && (m_displayHeight == 1280))) {
            m_listHeight = 84;
            m_qText.setLines(7);
        }

        // The intent must carry STRINGSET, otherwise m_QidList stays null and displayQuestion
        // cannot run; e.g. "12,40,7 " is trimmed and gives three ids.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String qidStringSet = bundle.getString("STRINGSET");
            //noinspection Since15
            m_QidList = new ArrayList<>(Arrays.asList(qidStringSet.trim().split(",")));
            // SETID holds the last saved set number; answers are tagged with one more than this in
            // storeAnswer.
            m_setId = m_prefs.getInt("SETID", 0);
            m_maxQLimit = m_prefs.getInt("SETSIZE", LevelUp.SETSIZE);
            m_index = 0;
            if (LevelUp.DEBUG) Log.v(TAG, "m_QidList:" + m_QidList);
            if (LevelUp.DEBUG) Log.v(TAG, "m_maxQLimit:" + m_maxQLimit);
            if (LevelUp.DEBUG) Log.v(TAG, "m_index:" + m_index);

            // A fresh buffer for each launch, so answers from an earlier set never carry over.
            m_cvList = new ArrayList<>();
        }

        // The static flag keeps later launches in the same process from initialising Parse again.
        if (!s_parseInitialized) {
            Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
            s_parseInitialized = true;
        }

        // Opened last, after the views and question list exist; displayQuestion reopens it if it
        // is still null.
        openDB();
    }//onCreate

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.question_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up and quit both ask before leaving the set
        if (id == android.R.id.home || id == R.id.menu_quit) {
            // Both go to the quit confirmation instead of leaving directly.
            onBackPressed();
        }
        // otherwise, do default handling
        else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {

        // Back never leaves the activity directly; the set ends only if the user confirms in this
        // non-cancelable dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setTitle(R.string.quit_set)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.quit_text)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Quitting throws away the buffered answers and finishes without
                                // setting a result, so nothing from this set is saved.
                                m_cvList.clear();
                                closeDB();
                                QuestionActivity.this.finish();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog ad = builder.create();
        ad.show();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (LevelUp.DEBUG) Log.v(TAG, " \n[onResume]");
        // Restarts the timer of a question that was already on screen, so time spent in the
        // background is not counted.
        if (m_rq != null) { m_rq.ts_begin = System.currentTimeMillis(); }
        // While the explanation is open the index already points past the answered question, so
        // its Continue button shows the next one.
        if (m_explDialog == null || !m_explDialog.isShowing()) { displayQuestion(); }
    }//onResume

    /**
     * Sends one answer record to Parse in the background; a failure is only logged in debug
     * builds.
     */
    private void parsify(RawQ rq, boolean isCorrect, String answer, long ts_elapsed) {
        ParseObject wordObject = new ParseObject("SAT1000");
        wordObject.put("qid", rq.qid);
        wordObject.put("word", rq.a0);
        wordObject.put("correct", isCorrect);
        wordObject.put("userAnswer", answer);
        wordObject.put("time", ts_elapsed);
        wordObject.saveInBackground(new SaveCallback() {
            public void done(ParseException e) {
                if (e != null) {
                    if (LevelUp.DEBUG) Log.v(TAG, "[parse] " + e.getMessage());
                }//if
            }
        });
    }

    /**
     * Records the answer in the in-memory buffer only; setnum is one more than the SETID read in
     * onCreate, e.g. stored 4 gives 5.
     */
    private void storeAnswer(RawQ rq, boolean isCorrect, String answer) {

        ContentValues cv = new ContentValues();
        cv.put("qid", rq.qid);
        cv.put("is_correct", (isCorrect ? 1 : 0));
        cv.put("answer", answer);
        cv.put("ts_begin", rq.ts_begin);
        cv.put("ts_end", rq.ts_end);
        cv.put("setnum", 1 + m_setId);
        m_cvList.add(cv);

        long ts_elapsed = rq.ts_end - rq.ts_begin;
        if (LevelUp.DEBUG) Log.v(TAG, "[storeAnswer] cv: " + cv
                        + " time: " + ts_elapsed
        );

        //Parse.com integration
        if (!LevelUp.DEBUG) {
            // Remote records are sent only in non-debug builds.
            parsify(rq, isCorrect, answer, ts_elapsed);
        }

    }

    /**
     * Writes every buffered answer to t_a and the summary to t_set in one transaction, so either
     * all rows are committed or none; needs at least one buffered answer, because ts_end comes
     * from the last one.
     */
    private long insertSet() {

        ContentValues cv = new ContentValues();
        // By now showNextQuestion has raised m_setId, e.g. from 4 to 5, so this matches the setnum
        // stored with each answer.
        cv.put("setnum", m_setId);
        cv.put("correct", m_correct);
        cv.put("incorrect", m_incorrect);
        cv.put("subject", "SAT Words");
        cv.put("ts_end", m_cvList.get((m_cvList.size() - 1)).getAsLong("ts_end"));

        long rowid = -1;
        if (LevelUp.DEBUG) Log.v(TAG, "[insertSet] before cvList");
        mDB.beginTransaction();
        try {
            for (ContentValues cvx : m_cvList) {
                mDB.insert("t_a", null, cvx);
            }//for

            // The returned row id belongs to the summary row, or is -1 if that insert fails.
            rowid = mDB.insert("t_set", null, cv);
            mDB.setTransactionSuccessful();
        } finally {
            mDB.endTransaction();
        }

        if (LevelUp.DEBUG) Log.v(TAG, "[insertSet] end cvList");
        // Cleared after the commit so the same answers cannot be written twice.
        m_cvList.clear();

        return rowid;

    }

    /**
     * Loads the question at m_index, fills the heading, progress bar, text and answer list, and
     * starts its timer.
     */
    private void displayQuestion() {
        if (LevelUp.DEBUG) Log.v(TAG, " \n[displayQuestion]");
        if (LevelUp.DEBUG) Log.v(TAG, "m_index:" + m_index + " m_maxQLimit:" + m_maxQLimit);
        if (LevelUp.DEBUG) Log.v(TAG, "m_QidList:" + m_QidList);

        // Running out of ids ends the activity. The partial set is saved, numbered and returned
        // as a finished one only if at least ten questions were answered and the database is open.
        if (m_index >= m_QidList.size()) {
            // e.g. 12 ids with a limit of 20: after 12 answers the limit becomes 12 and
            // showNextQuestion saves the set; with only 8 answers the activity finishes without
            // saving.
            if ((m_index >= 10) && (mDB != null)) {
                m_maxQLimit = m_index;
                showNextQuestion();
                return;
            }
            closeDB();
            finish();
            return;
        }

        // The direction text appears only above the first question, to leave space for later ones.
        m_qDir.setVisibility(m_index == 0 ? View.VISIBLE : View.GONE);

        // Reopens the database if closeDB or a failed open left it null.
        if (mDB == null) { openDB(); }

        m_rq = RawQ.getRawQ(mDB, m_QidList.get(m_index));
        m_answers = m_rq.populateAnswers();

        if (LevelUp.DEBUG) Log.v(TAG, "m_rq: "
                        + m_rq.a0
                        + " " + m_rq.i1
                        + " " + m_rq.i2
                        + " " + m_rq.i3
        );
        if (LevelUp.DEBUG) Log.v(TAG, "m_answers: "
                        + m_answers[0]
                        + " " + m_answers[1]
                        + " " + m_answers[2]
                        + " " + m_answers[3]
        );

        m_qHeading.setText("SAT Words: Question " + (m_index + 1) + " of " + m_maxQLimit);

        // The last question fills the bar to 98 of 100; e.g. the fifth of 20 shows progress 5 of
        // 20.
        if (m_maxQLimit == (m_index + 1)) {
            //nearly fill the progress bar on the last question
            m_pb.setMax(100);
            m_pb.setProgress(98);
        } else {
            m_pb.setMax(m_maxQLimit);
            m_pb.setProgress(m_index + 1);
        }
        m_qText.setText(m_rq.questionText);
        // A new adapter for each question, so the list reads the current m_answers.
        EfficientAdapter adapter = new EfficientAdapter(this);
        m_lv.setAdapter(adapter);
        // Timing starts only once the question is fully on screen.
        m_rq.ts_begin = System.currentTimeMillis();

    }//displayQuestion

    private void showNextQuestion() {
        // Below the limit the next question is shown; at the limit the set is saved and the
        // activity ends; past it nothing happens.
        if (m_index < m_maxQLimit) {
            displayQuestion();
        } else if (m_index == m_maxQLimit) {

            // The stored set number goes up before insertSet, which uses m_setId as the summary
            // row's setnum.
            m_setId = m_prefs.getInt("SETID", 0) + 1;
            m_prefs.edit().putInt("SETID", m_setId).commit();

            // Saved before the result is set, so the caller sees a set that is already stored.
            insertSet();

            if (LevelUp.DEBUG) Log.v(TAG, "[continue button] calling finish().");

            String finishedMessage = m_res.getString(R.string.finished_set);
            Toast finishedMessageToast = Toast.makeText(getApplicationContext(), finishedMessage, Toast.LENGTH_SHORT);
            // The toast sits 100 pixels from the top before Honeycomb and 180 pixels from it on
            // later versions.
            int y_offset = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? 100 : 180;
            finishedMessageToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y_offset);
            finishedMessageToast.show();

            // The launching intent is reused as the result, carrying the new set number and both
            // counts.
            Intent data = getIntent();
            data.putExtra("SETID", m_setId);
            data.putExtra("CORRECT", m_correct);
            data.putExtra("INCORRECT", m_incorrect);
            //-1 if exited normally
            setResult(RESULT_OK, data);
            // Closed before finishing, which also lets any later displayQuestion see a null
            // database.
            closeDB();
            finish();
        }
    }//showNextQuestion

    /**
     * Shows whether the tap was right. On a wrong tap it explains both the chosen word and the
     * correct word, each with a star that toggles its flag in the database. The dialog cannot be
     * cancelled, so Continue is the only way on.
     */
    private void displayExplanation(int position, boolean isCorrect) {

        if (LevelUp.DEBUG) Log.v(TAG, "[displayExplanation]");

        m_explDialog = new Dialog(this);
        m_explDialog.setContentView(R.layout.exp);
        m_explDialog.setTitle(isCorrect ? R.string.correct : R.string.incorrect);
        m_explDialog.setCancelable(false);

        // Before Honeycomb, a one-pixel white line is added above the wrong-answer section.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            RelativeLayout layout = new RelativeLayout(this);
            layout.setBackgroundColor(m_res.getColor(R.color.white));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            layoutParams.addRule(RelativeLayout.ABOVE, m_explDialog.findViewById(R.id.exp_incorrect).getId());
            m_explDialog.addContentView(layout, layoutParams);
        }//if sdkVersion
        final String answer = m_answers[position];
        // Looked up even for a correct answer, but then used only in the wrong-answer branch.
        final WordInfo wordInfo = WordInfo.getInfo(mDB, answer);

        final Drawable onDrawable = m_res.getDrawable(R.drawable.rate_star_med_on_holo_light);
        final Drawable offDrawable = m_res.getDrawable(R.drawable.rate_star_med_off_holo_light);

        // if correct, hide the wrong-answer section
        if (isCorrect) {
            RelativeLayout rl = m_explDialog.findViewById(R.id.exp_incorrect);
            rl.setVisibility(View.GONE);
        }//if correct answer
        else {//if wrong answer
            TextView tvTopic = m_explDialog.findViewById(R.id.exp_word);
            StyleBuilder sb = new StyleBuilder(answer);
            sb.appendItalic(" (" + wordInfo.wordtype + ") ");
            tvTopic.setText(sb.getSpannableStringBuilder());

            TextView tvDef = m_explDialog.findViewById(R.id.exp_def);
            tvDef.setText(wordInfo.worddef);

            final ImageButton ibIncorrect = m_explDialog.findViewById(R.id.exp_wrong_button);
            // The star starts lit only when isflagged is 1; any other value shows it off.
            int starId = wordInfo.isflagged == 1 ? R.drawable.rate_star_med_on_holo_light : R.drawable.rate_star_med_off_holo_light;
            m_wrongStarred = wordInfo.isflagged == 1 ? true : false;
            ibIncorrect.setImageDrawable(m_res.getDrawable(starId));
            ibIncorrect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The icon is set from the state before the flip, then the flag is flipped and
                    // written at once.
                    ibIncorrect.setImageDrawable(m_wrongStarred ? offDrawable : onDrawable);
                    m_wrongStarred = !m_wrongStarred;
                    WordInfo.updateIsFlagged(mDB, wordInfo.word, m_wrongStarred);
                }
            });
        }//else

        TextView tvCTopic = m_explDialog.findViewById(R.id.exp_correct_word);
        final WordInfo correctInfo = WordInfo.getInfo(mDB, m_rq.a0);
        // If the correct word is missing from the word table, its section is blanked and gets no
        // star listener.
        if (correctInfo.word == null) {
            correctInfo.word = "";
            correctInfo.wordtype = "";
            correctInfo.worddef = "";
            tvCTopic.setText("");
            TextView tvCDef = m_explDialog.findViewById(R.id.exp_correct_def);
            tvCDef.setText("");
        } else {
            StyleBuilder sb = new StyleBuilder(correctInfo.word);
            sb.appendItalic(" (" + correctInfo.wordtype + ") ");
            tvCTopic.setText(sb.getSpannableStringBuilder());

            TextView tvCDef = m_explDialog.findViewById(R.id.exp_correct_def);
            tvCDef.setText(correctInfo.worddef);

            final ImageButton ibCorrect = m_explDialog.findViewById(R.id.exp_right_button);
            int starId = correctInfo.isflagged == 1 ? R.drawable.rate_star_med_on_holo_light : R.drawable.rate_star_med_off_holo_light;
            m_correctStarred = correctInfo.isflagged == 1 ? true : false;
            ibCorrect.setImageDrawable(m_res.getDrawable(starId));
            ibCorrect.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ibCorrect.setImageDrawable(m_correctStarred ? offDrawable : onDrawable);
                    m_correctStarred = !m_correctStarred;
                    WordInfo.updateIsFlagged(mDB, correctInfo.word, m_correctStarred);
                }
            });
        }//else


        // Continue closes the dialog and moves on; m_index was already advanced by the click
        // listener.
        Button btn = m_explDialog.findViewById(R.id.btn_continue);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_explDialog.cancel();
                showNextQuestion();
            }
        });

        m_explDialog.show();
    }//display explanation

    /**
     * Shows the example sentence for a word in a non-cancelable dialog that only its Continue
     * button closes.
     */
    private void displaySentence(final String word) {
        if (LevelUp.DEBUG) Log.v(TAG, "[displaySentence]");

        m_sentenceDialog = new Dialog(this);
        m_sentenceDialog.setContentView(R.layout.dialog_sentence);
        m_sentenceDialog.setTitle(word);
        m_sentenceDialog.setCancelable(false);
        final WordInfo wordInfo = WordInfo.getInfo(mDB, word);

        ImageView ivAudio = m_sentenceDialog.findViewById(R.id.ivAudio);
        // The audio icon and the sentence text both speak the word itself, not the sentence.
        ivAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakOut(word);
            }
        });

        TextView tvSentence = m_sentenceDialog.findViewById(R.id.sd_sentence);
        String sentence = wordInfo.wordsentence;
        tvSentence.setText(sentence);
        tvSentence.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                speakOut(word);
            }
        });

        Button btn = m_sentenceDialog.findViewById(R.id.sd_btn_continue);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_sentenceDialog.cancel();
            }
        });

        m_sentenceDialog.show();
    }//displaySentence


}//QuestionActivity
