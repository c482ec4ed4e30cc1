package com.lanvorio.www;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.lanvorio.www.stubs.StubServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.lanvorio.www.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    private static List<View> rows(ListView lv) {
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) rows.add(lv.getChildAt(i));
        return rows;
    }

    @Test
    public void summaryListsTheSetAndStarsAMissedWord() {
        LandingActivity landing = landing();
        QuestionActivity q = playSet(landing, 3);
        SummaryActivity summary = summary(landing, q);
        assertEquals(" 9✓, 1 ✗", summary.getSupportActionBar().getTitle().toString());
        int shown = summary.getSupportActionBar().getDisplayOptions();
        assertTrue((shown & android.support.v7.app.ActionBar.DISPLAY_SHOW_HOME) != 0);
        List<View> rows = rows(summary.findViewById(R.id.summary_lv));
        assertEquals(10, rows.size());
        View missed = null;
        for (View row : rows) {
            if (text(row, R.id.check_or_x).equals("✗")) missed = row;
        }
        String right = query("select a0 from t_question, t_a where t_a.qid = t_question._id and is_correct = 0");
        assertEquals("The correct answer: " + right.toUpperCase(), text(missed, R.id.answered_correction));
        assertEquals("☆", text(missed, R.id.badstar_tv));
        missed.findViewById(R.id.sum_rel_block).performClick();
        assertEquals("★", text(missed, R.id.badstar_tv));
        assertEquals("1", query("select is_flagged from t_def where word = ?", right));
        int correct = text(rows.get(0), R.id.check_or_x).equals("✓") ? 0 : 1;
        View reused = summary.<ListView>findViewById(R.id.summary_lv).getAdapter().getView(correct, missed, null);
        reused.findViewById(R.id.sum_rel_block).performClick();
        assertEquals("1", query("select is_flagged from t_def where word = ?", right));
    }

    @Test
    public void missedWordsShowTheRightAndTheChosenWord() {
        LandingActivity landing = landing();
        playSet(landing, 0, 9);
        landing.findViewById(R.id.landing_missed).performClick();
        WrongWordActivity missed = next(landing, WrongWordActivity.class);
        assertEquals("2 Incorrect", missed.getSupportActionBar().getSubtitle().toString());
        List<View> rows = rows(missed.findViewById(R.id.summary_lv));
        assertEquals(2, rows.size());
        for (View row : rows) {
            String chosen = text(row, R.id.wrong_0).split(":")[0];
            String right = text(row, R.id.word_qtext).split(":")[0].toLowerCase();
            assertEquals(chosen + ": " + query("select word_def from t_def where word = ?", chosen), text(row, R.id.wrong_0));
            assertEquals(right.toUpperCase() + ": " + query("select word_def from t_def where word = ?", right), text(row, R.id.word_qtext));
            assertEquals(query("select sentence from t_def where word = ?", right), text(row, R.id.word_sentence));
        }

        db().execSQL("update t_question set a0 = 'unlisted' where _id = ?", new Object[]{query("select qid from t_a where is_correct = 0")});
        landing.findViewById(R.id.landing_missed).performClick();
        rows = rows(next(landing, WrongWordActivity.class).findViewById(R.id.summary_lv));
        List<String> shown = List.of(text(rows.get(0), R.id.word_qtext), text(rows.get(1), R.id.word_qtext));
        assertEquals(1, java.util.Collections.frequency(shown, ""));
    }

    @Test
    public void flashcardRevealsTheWordThenMovesOn() {
        FlashcardActivity card = Robolectric.buildActivity(FlashcardActivity.class).setup().get();
        assertEquals("Random: 40", card.getSupportActionBar().getSubtitle().toString());
        String word = text(card, R.id.study_word);
        assertEquals(View.GONE, card.findViewById(R.id.study_worddef).getVisibility());
        card.findViewById(R.id.study_block).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.study_worddef).getVisibility());
        assertEquals(query("select word_def from t_def where word = ?", word), text(card, R.id.study_worddef));
        assertEquals("(" + query("select word_type from t_def where word = ?", word) + ".) ", text(card, R.id.study_wordtype));
        assertEquals(query("select sentence from t_def where word = ?", word), text(card, R.id.study_wordsentence));
        card.findViewById(R.id.study_block).performClick();
        assertNotEquals(word, text(card, R.id.study_word));
        assertEquals(View.GONE, card.findViewById(R.id.study_worddef).getVisibility());
    }

    @Test
    public void starredFlashcardsNeedAStarAndUnlockTheAchievement() {
        Games.Achievements.unlocked.clear();
        ActivityController<FlashcardActivity> controller = Robolectric.buildActivity(FlashcardActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_study_starred);
        assertEquals("No starred words yet", ShadowToast.getTextOfLatestToast());
        assertEquals("Random: 40", controller.get().getSupportActionBar().getSubtitle().toString());

        WordInfo.updateIsFlagged(db(), "lucid", true);
        shadowOf(controller.get()).clickMenuItem(R.id.menu_study_starred);
        assertEquals("lucid", text(controller.get(), R.id.study_word));
        assertEquals("★", text(controller.get(), R.id.study_star));
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(FlashcardActivity.class).setup();
        FlashcardActivity again = controller.get();
        assertEquals("Starred: 1", again.getSupportActionBar().getSubtitle().toString());
        assertEquals(List.of(again.getString(R.string.achievement_flashcard_forward)), Games.Achievements.unlocked);
        controller.pause().stop().destroy();
        assertFalse(ReflectionHelpers.<GoogleApiClient>getField(again, "m_client").isConnected());
    }

    @Test
    public void missedFlashcardsShowTheMissedWords() {
        playSet(landing(), 4);
        FlashcardActivity card = Robolectric.buildActivity(FlashcardActivity.class).setup().get();
        shadowOf(card).clickMenuItem(R.id.menu_study_only_missed);
        assertEquals("Missed: 1", card.getSupportActionBar().getSubtitle().toString());
        assertEquals(query("select a0 from t_question, t_a where t_a.qid = t_question._id and is_correct = 0"),
                text(card, R.id.study_word));
    }

    @Test
    public void wordListFiltersStarsAndSpeaks() throws Exception {
        LandingActivity landing = landing();
        landing.findViewById(R.id.landing_words).performClick();
        WordFilterActivity words = next(landing, WordFilterActivity.class);
        ListView lv = words.findViewById(R.id.word_lv);
        await(() -> lv.getAdapter().getCount() == 42);
        List<String> listed = new ArrayList<>();
        for (View row : rows(lv).subList(1, 41)) listed.add(text(row, R.id.tvWord));
        List<String> sorted = new ArrayList<>(listed);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, listed);
        assertEquals(40, new java.util.HashSet<>(listed).size());

        View abate = rows(lv).get(1);
        abate.findViewById(R.id.tvStar).performClick();
        assertEquals("1", query("select is_flagged from t_def where word = 'abate'"));
        await(() -> text(rows(lv).get(1), R.id.tvStar).equals("★"));
        abate.findViewById(R.id.ivAudio).performClick();
        assertEquals("abate", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        lv.setFilterText("lu");
        await(() -> lv.getAdapter().getCount() == 3);
        assertEquals("lucid", text(rows(lv).get(1), R.id.tvWord));
        rows(lv).get(1).findViewById(R.id.tvStar).performClick();
        await(() -> text(rows(lv).get(1), R.id.tvStar).equals("★"));
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("★", text(rows(lv).get(1), R.id.tvStar));
    }

    @Test
    public void widgetShowsAWordFromTheDatabase() {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(manager).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        View widget = shadowOf(manager).getViewFor(id);
        String word = text(widget, R.id.widget_word).toLowerCase();
        assertEquals("(" + query("select word_type from t_def where word = ?", word) + ".) ", text(widget, R.id.widget_wordtype));
        assertEquals(query("select word_def from t_def where word = ?", word), text(widget, R.id.widget_worddef));
        assertEquals(query("select sentence from t_def where word = ?", word), text(widget, R.id.widget_sentence));
    }
}
