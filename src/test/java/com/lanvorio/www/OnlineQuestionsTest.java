package com.lanvorio.www;

import android.widget.ListView;

import com.lanvorio.www.stubs.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.lanvorio.www.Support.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OnlineQuestionsTest {
    @Before
    @After
    public void servers() throws Exception {
        StubServers.start();
    }

    private static List<String> answers(ListView lv) {
        List<String> answers = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) answers.add((String) lv.getAdapter().getItem(i));
        java.util.Collections.sort(answers);
        return answers;
    }

    @Test
    public void showsTheDownloadedQuestionsOneByOne() throws Exception {
        JSONActivitySAT online = Robolectric.buildActivity(JSONActivitySAT.class).setup().get();
        await(() -> !text(online, R.id.json_field0).isEmpty());
        assertEquals("Which word means: to make something seem less important than it is?", text(online, R.id.json_field0));
        ListView lv = online.findViewById(R.id.json_lv2);
        assertEquals(List.of("acclaim", "downplay", "embellish", "exalt", "inflate"), answers(lv));
        lv.performItemClick(null, 0, 0);
        assertEquals("Which word means: lasting a very short time?", text(online, R.id.json_field0));
        assertEquals(List.of("chronic", "enduring", "ephemeral", "perpetual", "steadfast"), answers(lv));
    }

    @Test
    public void withTheServerDownShowsNoQuestion() throws Exception {
        StubServers.stopVocabHost();
        JSONActivitySAT online = Robolectric.buildActivity(JSONActivitySAT.class).setup().get();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(online, R.id.json_field0));
        assertNull(((ListView) online.findViewById(R.id.json_lv2)).getAdapter());
    }
}
