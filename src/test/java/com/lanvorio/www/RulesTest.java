package com.lanvorio.www;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.lanvorio.www.Support.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void bundledDatabaseHoldsQuestionsOneTo999OverItsWords() {
        assertEquals("999 1 999", query("select count(*) || ' ' || min(_id) || ' ' || max(_id) from t_question"));
        assertEquals("0", query("select count(*) from t_question q where 5 > (select count(distinct word)"
                + " from t_def where word in (q.a0, q.i1, q.i2, q.i3, q.i4))"));
        assertEquals("0", query("select count(*) from t_question q, t_def d where d.word = q.a0 and d.word_def <> q.posit"));
    }

    @Test
    public void populateAnswersShufflesTheFiveWords() {
        SQLiteDatabase db = db();
        RawQ rq = RawQ.getRawQ(db, "41");
        db.close();
        assertEquals("Which means: " + query("select word_def from t_def where word = ?", rq.a0), rq.questionText);
        List<String> words = Arrays.asList(rq.a0, rq.i1, rq.i2, rq.i3, rq.i4);
        boolean moved = false;
        for (int i = 0; i < 20; i++) {
            String[] answers = rq.populateAnswers();
            assertEquals(5, answers.length);
            assertTrue(Arrays.asList(answers).containsAll(words));
            moved |= !Arrays.asList(answers).equals(words);
        }
        assertTrue(moved);
    }

    @Test
    public void iconScalesScoresToTen() {
        assertEquals(R.drawable.emoji_crying, Icon.chooseImageResource(0, 10));
        assertEquals(R.drawable.emoji_cool, Icon.chooseImageResource(10, 10));
        assertEquals(R.drawable.emoji_cool, Icon.chooseImageResource(20, 20));
        assertEquals(R.drawable.emoji_laughing, Icon.chooseImageResource(19, 20));
        assertEquals(R.drawable.emoji_sad, Icon.chooseImageResource(3, 20));
        assertEquals(R.drawable.emoji_happy, Icon.chooseImageResource(4, 5));
        assertEquals(R.drawable.emoji_undecided, Icon.chooseImageResource(12, 0));
    }

    @Test
    public void timeSinceUsesTheLargestWholeUnit() {
        long now = System.currentTimeMillis();
        long sec = 1000, day = 24 * 3600 * sec;
        assertEquals("30s", Utils.calcTimeSince(now - 30 * sec));
        assertEquals("1m", Utils.calcTimeSince(now - 60 * sec));
        assertEquals("5h", Utils.calcTimeSince(now - 5 * 3600 * sec));
        assertEquals("98d", Utils.calcTimeSince(now - 98 * day));
        assertEquals("14w", Utils.calcTimeSince(now - 99 * day));
        assertEquals("1y", Utils.calcTimeSince(now - 364 * day));
    }
}
