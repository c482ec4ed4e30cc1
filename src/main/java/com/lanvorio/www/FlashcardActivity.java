/*
 * Runs a flashcard study screen over words loaded from a local SQLite database, in one of three
 * modes: all words, starred (flagged) words, or words from missed answers. The mode is saved in
 * shared preferences under LevelUp.STUDYTYPE; onCreate restores it and the options menu changes
 * it, and each change reloads and shuffles the deck. onCreate fills the static views and deck, and
 * onResume attaches the tap handler and shows a card. A tap first reveals the word's type,
 * definition and sentence, and the next tap moves to the next card; at the end the deck wraps
 * around and is reshuffled. Starting in starred mode also connects to Google Play Games to unlock
 * an achievement.
 */
package com.lanvorio.www;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

import java.util.ArrayList;
import java.util.Collections;

public class FlashcardActivity extends AppCompatActivity {
    static private final String TAG = FlashcardActivity.class.getSimpleName();
    /**
     * Views and deck state are static, so they are shared by every instance of this activity and
     * are reassigned on each onCreate.
     */
    private static TextView m_word;
    private static TextView m_worddef;
    private static TextView m_wordtype;
    private static TextView m_sentence;
    private static RelativeLayout m_rel;
    private static TextView m_star;
    /**
     * The current deck. It is replaced whenever the study mode changes, and it is shuffled on load
     * and again on each wrap-around.
     */
    private static ArrayList<WordInfo> m_wordList;
    private static SharedPreferences m_pref;
    private static Resources m_res;
    private static SQLiteDatabase m_db;
    /**
     * The card now on screen, which the tap handler reads to fill in the hidden details.
     */
    private static WordInfo m_WordInfo;
    /**
     * True while only the word shows. A tap in this state reveals the details; a tap in the other
     * state moves to the next card.
     */
    private static boolean m_isWordOnly;
    /**
     * Position of the current card in m_wordList, reset to 0 on every reload or wrap.
     */
    private static int m_index;
    /**
     * Achievement id stored by updateSocialGoogle and read in onConnected once the client
     * connects.
     */
    private String m_achievement;
    private GoogleApiClient m_client;

    // Unlocks the pending achievement once the games client is connected
    GoogleApiClient.ConnectionCallbacks m_googleClientCallBack =
            new GoogleApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected(Bundle connectionHint) {
                    Log.d(TAG, "[onConnected]");
                    // The callback can fire with no usable client, so both checks return before
                    // calling the Games API.
                    if (m_client == null) {
                        Log.e(TAG, " mClient null!");
                        return;
                    }
                    if (!m_client.isConnected()) {
                        Log.e(TAG, " mClient not connected!");
                        return;
                    }

                    Log.d(TAG, " Achievement unlocked");
                    Games.Achievements.unlock(m_client, m_achievement);
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    Log.d(TAG, "[onConnectionSuspended]");
                }
            };

    // This is what we use for the study settings
    public static enum CardPref {

        /**
         * These ids are what is stored in preferences under STUDYTYPE, and onCreate matches the
         * stored int against getValue().
         */
        RANDOM(0), STARRED(1), ONLY_MISSED(2);
        private final int id;

        CardPref(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }
    //Set action on menu selection
    public boolean onOptionsItemSelected(MenuItem item) {
        ArrayList<WordInfo> temp_words;
        // RANDOM is always accepted. STARRED and ONLY_MISSED are first loaded into temp_words, and
        // if that list is empty a toast is shown and the current deck and saved mode stay
        // unchanged.
        switch (item.getItemId()) {
            case R.id.menu_study_random:
                // commit() writes synchronously, so the new mode is in place for the next
                // onCreate.
                m_pref.edit().putInt(LevelUp.STUDYTYPE,CardPref.RANDOM.getValue()).commit();
                m_wordList = getWords(CardPref.RANDOM);
                Collections.shuffle(m_wordList);
                updateActionBar(R.string.random, m_wordList.size());
                m_index =0;
                displayWord();
                return true;
            case R.id.menu_study_starred:
                temp_words = getWords(CardPref.STARRED);
                if (temp_words.size() < 1) {
                    Toast.makeText(this, m_res.getString(R.string.no_starred), Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    m_pref.edit().putInt(LevelUp.STUDYTYPE,CardPref.STARRED.getValue()).commit();
                    m_wordList = temp_words;
                    Collections.shuffle(m_wordList);
                    updateActionBar(R.string.starred, temp_words.size());
                }
                m_index =0;
                displayWord();
                return true;
            case R.id.menu_study_only_missed:
                temp_words = getWords(CardPref.ONLY_MISSED);
                if (temp_words.size() < 1) {
                    Toast.makeText(this, m_res.getString(R.string.no_missed), Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    m_pref.edit().putInt(LevelUp.STUDYTYPE,CardPref.ONLY_MISSED.getValue()).commit();
                    m_wordList = temp_words;
                    Collections.shuffle(m_wordList);
                    updateActionBar(R.string.missed, temp_words.size());
                }
                m_index =0;
                displayWord();
                return true;
            // The action bar's up arrow, enabled in onCreate, closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Inflate menu items
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.flash_menu, menu);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flashcard);
        m_word = findViewById(R.id.study_word);
        m_wordtype = findViewById(R.id.study_wordtype);
        m_worddef = findViewById(R.id.study_worddef);
        m_sentence = findViewById(R.id.study_wordsentence);
        m_rel = findViewById(R.id.study_block);
        m_star = findViewById(R.id.study_star);
        m_pref = getSharedPreferences(LevelUp.PREF_NAME, MODE_PRIVATE);
        m_res = getResources();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing key reads as 0, which is RANDOM.
        int prefStudyType = m_pref.getInt(LevelUp.STUDYTYPE,0);
        // Stays true when the stored mode is RANDOM or when the chosen mode has no words, so the
        // code below falls back to the full deck.
        boolean showRandom = true;
        if(prefStudyType == CardPref.ONLY_MISSED.getValue()) {
            //ONLY_MISSED
            m_wordList = getWords(CardPref.ONLY_MISSED);
            // With no missed words, the toast is shown and showRandom stays true, so the full deck
            // is loaded instead.
            if (m_wordList.size() < 1) {
                Toast.makeText(this, m_res.getString(R.string.no_missed), Toast.LENGTH_SHORT).show();
            } else {
                updateActionBar(R.string.missed,m_wordList.size());
                showRandom = false;
            }

        } else if(prefStudyType == CardPref.STARRED.getValue()) {
            //STARRED
            m_wordList = getWords(CardPref.STARRED);
            if (m_wordList.size() < 1) {
                Toast.makeText(this, m_res.getString(R.string.no_starred), Toast.LENGTH_SHORT).show();
            } else {
                updateActionBar(R.string.starred,m_wordList.size());
                // The achievement is requested only on this path: starting the screen in starred
                // mode with at least one starred word.
                updateSocialGoogle(m_res.getString(R.string.achievement_flashcard_forward));
                showRandom = false;
            }
        } else if(prefStudyType == CardPref.RANDOM.getValue()) {
            //RANDOM
        } else {
            // For any stored value other than the three modes, no list is loaded here.
            showRandom = false;
        }



        if(showRandom) {
            // Writing RANDOM back makes a fallback from an empty mode persist, so the next start
            // goes straight to the full deck.
            m_pref.edit().putInt(LevelUp.STUDYTYPE,CardPref.RANDOM.getValue()).commit();
            m_wordList = getWords(CardPref.RANDOM);
            updateActionBar(R.string.random,m_wordList.size());
        }



        // The first card is not drawn here; onResume calls displayWord.
        Collections.shuffle(m_wordList);
        m_index = 0;
    }

    // Connects to Google Play Games and unlocks the given achievement
    void updateSocialGoogle(final String achievement) {
        // SERVICE_VERSION_UPDATE_REQUIRED is also let through, so a connection is attempted when
        // Play services are installed but need an update.
        int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (available != ConnectionResult.SUCCESS &&
                available != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            return;
        }

        m_achievement = achievement;
        // A new client is built on every call and replaces any earlier one in m_client.
        m_client = new GoogleApiClient.Builder(this)
                .addApi(Plus.API)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addConnectionCallbacks(m_googleClientCallBack)
                .build();
        m_client.connect();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Disconnects the client, if one was created, before the activity goes away.
        if (m_client != null) { m_client.disconnect(); }
        super.onDestroy();
    }


    // Set the word list
    public ArrayList<WordInfo> getWords(CardPref cardPrefs) {
        // Each call opens its own database through the helper and closes it before returning.
        DatabaseHelper db_open = new DatabaseHelper(this);
        db_open.initializeDataBase();

        m_db = db_open.getReadableDatabase();
        ArrayList<WordInfo> wordlist = new ArrayList<WordInfo>();
        String column[] = {"word", "word_type", "word_def", "sentence", "is_flagged"};
        Cursor cursor = null;

        // RANDOM reads every row of t_def, and STARRED reads only rows with is_flagged = 1.
        // ONLY_MISSED joins answers marked is_correct = 0 to their question by qid, and that
        // question to t_def where a0 equals the word. A word missed three times therefore appears
        // three times in the deck.
        if(cardPrefs == CardPref.RANDOM) {
            cursor = m_db.query("t_def", column, null, null, null, null, null);
        } else if(cardPrefs == CardPref.STARRED) {
            cursor = m_db.query("t_def", column, "is_flagged = 1", null, null, null, null);
        } else if(cardPrefs == CardPref.ONLY_MISSED) {
            cursor = m_db.rawQuery("select word,word_type,word_def,sentence,is_flagged"
                    + " from t_def,t_a,t_question"
                    + " where t_a.is_correct=0 and "
                    + "  t_a.qid=t_question._id and "
                    + "  t_question.a0=t_def.word", null);
        }


        // Column positions 0 to 4 follow the order of the column array and of the select list:
        // word, type, definition, sentence, flag.
        while ((cursor != null) && (cursor.moveToNext())) {
            WordInfo words = new WordInfo();
            words.word = cursor.getString(0);
            words.wordtype = cursor.getString(1);
            words.worddef = cursor.getString(2);
            words.wordsentence = cursor.getString(3);
            words.isflagged = cursor.getInt(4);

            wordlist.add(words);
        }

        cursor.close();
        m_db.close();

        if(LevelUp.DEBUG) Log.v(TAG, "mWordList.size: " + wordlist.size());

        return wordlist;
    }

    public void onResume() {
        super.onResume();

        // The handler is set again on every resume and replaces the previous one. It acts only for
        // taps on the card block m_rel.
        m_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(LevelUp.DEBUG) Log.v(TAG, "outer m_isWordOnly: " + m_isWordOnly);
                if (v == m_rel) {
                    if(LevelUp.DEBUG) Log.v(TAG, "inner m_isWordOnly: " + m_isWordOnly);
                    if (true == m_isWordOnly) {
                        m_wordtype.setVisibility(View.VISIBLE);
                        m_worddef.setVisibility(View.VISIBLE);
                        m_sentence.setVisibility(View.VISIBLE);

                        // Shows the type in parentheses with a dot, for example "n" becomes "(n.)
                        // ".
                        m_wordtype.setText("(" + m_WordInfo.wordtype + ".) ");
                        m_worddef.setText(m_WordInfo.worddef);
                        m_sentence.setText(m_WordInfo.wordsentence);

                        m_isWordOnly = false;
                    } else {
                        m_index++;
                        displayWord();
                    }
                }
            }
        });
        // Redraws the card at m_index on each resume, so any revealed details are hidden again.
        displayWord();
    }

    private void displayWord() {
        // Wraps past the end. For example, with 5 cards, advancing from index 4 gives 5, which
        // resets to 0 and reshuffles the deck.
        if(m_index >= m_wordList.size()) {
            m_index = 0;
            Collections.shuffle(m_wordList);
        }
        m_WordInfo = m_wordList.get(m_index);

        // update star
        m_star.setText((m_WordInfo.isflagged==1)?m_res.getString(R.string.black_star):"");

        // The details start hidden, and m_isWordOnly is set to match so the next tap reveals them.
        m_wordtype.setVisibility(View.GONE);
        m_worddef.setVisibility(View.GONE);
        m_sentence.setVisibility(View.GONE);
        m_word.setText(m_WordInfo.word);
        m_isWordOnly = true;
    }
    private void updateActionBar(int stringId, int count) {
        // The subtitle is the mode label, a colon and the card count, such as the starred label
        // followed by ": 12".
        String actionBarSubtitle = m_res.getString(stringId) + ": " + count;
        getSupportActionBar().setSubtitle(actionBarSubtitle);
    }
}
