package com.lanvorio.www;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app the way a person does: from the landing screen, through the quiz. */
final class Support {
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work that runs on other threads. */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Gives up after 200 rounds of 50 ms, about 10 s, and returns quietly, so the caller must
        // check the condition again.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /**
     * Each call opens a new helper; the caller closes the database it returns.
     */
    static SQLiteDatabase db() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.initializeDataBase();
        return helper.getWritableDatabase();
    }

    static String query(String sql, String... args) {
        SQLiteDatabase db = db();
        Cursor c = db.rawQuery(sql, args);
        // Gives null when the query finds no row; only the first column of the first row is read.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return value;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static LandingActivity landing() {
        return Robolectric.buildActivity(LandingActivity.class).setup().get();
    }

    /** Turns a setting of the landing screen's options menu on or off. */
    static void setting(LandingActivity landing, int itemId, boolean on) {
        // A new menu each time, so the checked state comes from onCreateOptionsMenu; the item is
        // selected only when that state differs from the one asked for.
        Menu menu = new RoboMenu(landing);
        landing.onCreateOptionsMenu(menu);
        if (menu.findItem(itemId).isChecked() != on) {
            landing.onOptionsItemSelected(menu.findItem(itemId));
        }
    }

    /** Sets up the screen that the landing screen started last. */
    static <T extends Activity> T next(LandingActivity landing, Class<T> screen) {
        // Takes the intent off the landing screen's list of started ones, so each started screen
        // can be set up only once.
        return Robolectric.buildActivity(screen, shadowOf(landing).getNextStartedActivity()).setup().get();
    }

    static QuestionActivity startSet(LandingActivity landing) {
        landing.findViewById(R.id.landing_quiz).performClick();
        return next(landing, QuestionActivity.class);
    }

    static String rightAnswer(QuestionActivity q) {
        // Looks up the word whose definition is the question text without its prefix; null if no
        // row matches.
        return query("select word from t_def where word_def = ?",
                text(q, R.id.qtext).replace("Which means: ", ""));
    }

    /** The row of the right answer, or of the first wrong one. */
    static View row(QuestionActivity q, boolean right) {
        // Lets pending work run first so the list has its rows; only rows the list has created are
        // searched.
        idle();
        String correct = rightAnswer(q);
        ListView lv = q.findViewById(R.id.lv_answers);
        for (int r = 0; r < lv.getChildCount(); r++) {
            // With right false, the first row whose text differs from the right answer is taken.
            if (text(lv.getChildAt(r), R.id.answerText).equals(correct) == right) {
                return lv.getChildAt(r).findViewById(R.id.answerBlock);
            }
        }
        throw new AssertionError("no such answer");
    }

    /** Answers every question of a set from the landing screen, wrong on the given numbers (0 up). */
    static QuestionActivity playSet(LandingActivity landing, int... wrong) {
        return answer(startSet(landing), LevelUp.SETSIZE, wrong);
    }

    /** Answers the given number of questions, wrong on the given numbers (0 up). */
    static QuestionActivity answer(QuestionActivity q, int count, int... wrong) {
        for (int i = 0; i < count; i++) {
            boolean right = true;
            // The answer is right unless this question's number is among the wrong ones.
            for (int w : wrong) right &= w != i;
            row(q, right).performClick();
            // Each answer opens a dialog; its continue button moves on to the next question.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        }
        return q;
    }

    /** Hands a finished set back to the landing screen and opens the summary it starts. */
    static SummaryActivity summary(LandingActivity landing, QuestionActivity q) {
        // Passes the question screen's result to the landing screen as if it had finished with
        // RESULT_OK.
        shadowOf(landing).receiveResult(q.getIntent(), Activity.RESULT_OK, shadowOf(q).getResultIntent());
        return next(landing, SummaryActivity.class);
    }
}
