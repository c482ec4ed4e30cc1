package com.lanvorio.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvorio.www.stubs.StubServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    @BeforeClass
    public static void servers() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; com.parse.Parse.setLogLevel(2);
        StubServers.start();
    }

    @Test
    public void probe() throws Exception {
        try {
            okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url("https://api.parse.com/1/classes/X").post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), "{}")).build()).execute();
            System.out.println("PROBE " + r.code() + r.body().string());
        } catch (Exception e) { e.printStackTrace(System.out); }
    }
    @Test
    public void quizSetFromLanding() throws Exception {
        ActivityController<LandingActivity> landing = Robolectric.buildActivity(LandingActivity.class).setup();
        landing.get().findViewById(R.id.landing_quiz).performClick();
        Intent start = shadowOf(landing.get()).getNextStartedActivity();
        assertEquals(10, start.getStringExtra("STRINGSET").split(",").length);
        QuestionActivity q = Robolectric.buildActivity(QuestionActivity.class, start).setup().get();
        SQLiteDatabase db = new DatabaseHelper(q).getReadableDatabase();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String def = ((TextView) q.findViewById(R.id.qtext)).getText().toString().replace("Which means: ", "");
            Cursor c = db.rawQuery("select word from t_def where word_def = ?", new String[]{def});
            c.moveToFirst();
            String right = c.getString(0);
            c.close();
            ListView lv = q.findViewById(R.id.lv_answers);
            for (int r = 0; r < lv.getChildCount(); r++) {
                View row = lv.getChildAt(r);
                if (((TextView) row.findViewById(R.id.answerText)).getText().toString().equals(right)) {
                    row.findViewById(R.id.answerBlock).performClick();
                    break;
                }
            }
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals(def, ((TextView) d.findViewById(R.id.exp_correct_def)).getText().toString());
            d.findViewById(R.id.btn_continue).performClick();
        }
        assertTrue(q.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(q).getResultCode());
        assertEquals(10, shadowOf(q).getResultIntent().getIntExtra("CORRECT", -1));
        for (int i = 0; i < 100 && StubServers.parseObjects.getOrDefault("SAT1000", java.util.List.of()).size() < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("PARSE " + StubServers.parseObjects);
    }
}
