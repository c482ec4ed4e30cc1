package com.lanvorio.www;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import static com.lanvorio.www.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LandingTest {
    @Test
    public void buttonsOpenTheirScreens() {
        LandingActivity landing = landing();
        int[] buttons = {R.id.landing_quiz, R.id.landing_flashcards, R.id.landing_words, R.id.landing_missed, R.id.landing_online};
        Class<?>[] screens = {QuestionActivity.class, FlashcardActivity.class, WordFilterActivity.class,
                WrongWordActivity.class, JSONActivitySAT.class};
        for (int i = 0; i < buttons.length; i++) {
            landing.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(landing).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i == 0) {
                String[] qids = started.getStringExtra("STRINGSET").split(",");
                assertEquals(LevelUp.SETSIZE, new HashSet<>(Arrays.asList(qids)).size());
            }
        }
    }

    @Test
    public void reminderAlarmFollowsTheSettingAndPostsANotification() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(LevelUp.PREF_NAME, Context.MODE_PRIVATE).edit().putInt(LevelUp.HH, 7).putInt(LevelUp.MM, 30).commit();
        LandingActivity landing = landing();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        new MyReceiver().onReceive(app, broadcast);
        assertEquals(MyReceiver.class.getName(), broadcast.getComponent().getClassName());
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(LevelUp.LEVELUP_NOTIFY_ID);
        assertEquals(LandingActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        setting(landing, R.id.menu_notify, false);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
