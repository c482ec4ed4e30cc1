package com.lanvorio.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.lanvorio.www.stubs.StubServers;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

import static com.lanvorio.www.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    @Test
    public void answersOpenTheExplanationWhoseStarFlagsTheWord() {
        QuestionActivity q = startSet(landing());
        String right = rightAnswer(q);
        String wrong = text(row(q, false), R.id.answerText);
        row(q, false).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(android.view.View.VISIBLE, d.findViewById(android.R.id.title).getVisibility());
        assertEquals("Incorrect", text(d, android.R.id.title));
        assertEquals(query("select word_def from t_def where word = ?", wrong), text(d, R.id.exp_def));
        assertEquals(query("select word_def from t_def where word = ?", right), text(d, R.id.exp_correct_def));
        d.findViewById(R.id.exp_wrong_button).performClick();
        assertEquals("1", query("select is_flagged from t_def where word = ?", wrong));
        d.findViewById(R.id.exp_wrong_button).performClick();
        assertEquals("0", query("select is_flagged from t_def where word = ?", wrong));

        d.findViewById(R.id.btn_continue).performClick();
        assertFalse(d.isShowing());
        row(q, true).performClick();
        d = ShadowDialog.getLatestDialog();
        assertEquals(android.view.View.GONE, d.findViewById(R.id.exp_incorrect).getVisibility());
        d.findViewById(R.id.exp_right_button).performClick();
        assertEquals("1", query("select is_flagged from t_def where word = ?", rightAnswer(q)));
    }

    @Test
    public void finishedSetIsStoredSummarizedAndSentToTheGamesClient() {
        Games.Achievements.unlocked.clear();
        Games.Leaderboards.scores.clear();
        LandingActivity landing = landing();
        QuestionActivity q = playSet(landing, 2, 5);
        assertTrue(q.isFinishing());
        Intent result = shadowOf(q).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
        assertEquals(1, result.getIntExtra("SETID", 0));
        assertEquals(8, result.getIntExtra("CORRECT", 0));
        assertEquals(2, result.getIntExtra("INCORRECT", 0));
        assertEquals("10", query("select count(*) from t_a where setnum = 1"));
        assertEquals("2", query("select count(*) from t_a where is_correct = 0"));
        assertEquals("1 8 2", query("select setnum || ' ' || correct || ' ' || incorrect from t_set"));

        SummaryActivity summary = summary(landing, q);
        assertEquals(" 8✓, 2 ✗", summary.getSupportActionBar().getTitle().toString());
        assertEquals(Long.valueOf(8), Games.Leaderboards.scores.get(landing.getString(R.string.leaderboard_set_score)));
        assertEquals(List.of(landing.getString(R.string.achievement_finished_set)), Games.Achievements.unlocked);
    }

    @Test
    public void fewerIdsThanTheSetSizeStillMakeAFinishedSet() {
        RuntimeEnvironment.getApplication().getSharedPreferences(LevelUp.PREF_NAME, Context.MODE_PRIVATE).edit().putInt(LevelUp.SETSIZE_SP, 12).commit();
        Intent ids = new Intent(RuntimeEnvironment.getApplication(), QuestionActivity.class).putExtra("STRINGSET", "1,2,3,4,5,6,7,8,9,10");
        QuestionActivity q = answer(Robolectric.buildActivity(QuestionActivity.class, ids).setup().get(), 10);
        assertTrue(q.isFinishing());
        assertEquals(1, shadowOf(q).getResultIntent().getIntExtra("SETID", 0));
        assertEquals("1 10", query("select setnum || ' ' || count(*) from t_a"));
        assertEquals("1 10", query("select setnum || ' ' || correct from t_set"));
    }

    @Test
    public void pausingOverTheLastExplanationLeavesTheSetToContinue() {
        LandingActivity landing = landing();
        landing.findViewById(R.id.landing_quiz).performClick();
        ActivityController<QuestionActivity> set = Robolectric.buildActivity(QuestionActivity.class, shadowOf(landing).getNextStartedActivity()).setup();
        answer(set.get(), 9);
        row(set.get(), true).performClick();
        set.pause().resume();
        assertFalse(set.get().isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        assertEquals(1, shadowOf(set.get()).getResultIntent().getIntExtra("SETID", 0));
    }

    @Test
    public void answersAreUploadedToParse() throws Exception {
        StubServers.parseObjects.remove("SAT1000");
        playSet(landing(), 0);
        await(() -> StubServers.parseObjects.getOrDefault("SAT1000", List.of()).size() == 10);
        List<JSONObject> saved = new ArrayList<>(StubServers.parseObjects.get("SAT1000"));
        assertEquals(10, saved.size());
        int wrong = 0;
        for (JSONObject answer : saved) {
            String word = query("select a0 from t_question where _id = ?", answer.getString("qid"));
            assertEquals(word, answer.getString("word"));
            assertEquals(answer.getString("userAnswer").equals(word), answer.getBoolean("correct"));
            assertTrue(answer.getLong("time") >= 0);
            if (!answer.getBoolean("correct")) wrong++;
        }
        assertEquals(1, wrong);
    }

    @Test
    public void withoutExplanationsAnAnswerMovesStraightOn() {
        LandingActivity landing = landing();
        setting(landing, R.id.menu_explain, false);
        QuestionActivity q = startSet(landing);
        row(q, false).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        TextView heading = q.getSupportActionBar().getCustomView().findViewById(R.id.custom_ab_qheading);
        assertEquals("SAT Words: Question 2 of 10", heading.getText().toString());
    }

    @Test
    public void quitAsksFirstAndKeepsNothing() {
        QuestionActivity q = startSet(landing());
        row(q, true).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        q.onBackPressed();
        assertFalse(q.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(q.isFinishing());
        assertEquals("0", query("select count(*) from t_a"));
        assertEquals("0", query("select count(*) from t_set"));
    }

    @Test
    public void sentenceHintShowsTheSentenceAndSpeaksTheWord() {
        LandingActivity landing = landing();
        QuestionActivity q = startSet(landing);
        assertFalse(row(q, false).performLongClick());
        assertNull(ShadowDialog.getLatestDialog());

        setting(landing, R.id.menu_sentence_hint, true);
        q = startSet(landing);
        String word = text(row(q, false), R.id.answerText);
        assertTrue(row(q, false).performLongClick());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(android.view.View.VISIBLE, d.findViewById(android.R.id.title).getVisibility());
        assertEquals(word, text(d, android.R.id.title));
        assertEquals(query("select sentence from t_def where word = ?", word), text(d, R.id.sd_sentence));
        d.findViewById(R.id.ivAudio).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(word, shadowOf(tts).getLastSpokenText());
    }
}
