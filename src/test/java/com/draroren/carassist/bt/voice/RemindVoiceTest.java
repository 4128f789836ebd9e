/*
 * Creates a spoken reminder end to end: a parsed result for tomorrow at nine is acted on, stored
 * and scheduled with AlarmManager. Passing the saved alarm intent to the init receiver starts
 * TtsService with the reminder text, and after it has run the one-off reminder is gone from the
 * database. The test then checks next-occurrence times for repeating rules, where RemindUtil and
 * OccurrenceCalculator must agree.
 */
package com.draroren.carassist.bt.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lordaza.voice.ConversationAction;
import com.lordaza.voice.SemantemeParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import red.quiet.remind.OccurrenceCalculator;
import red.quiet.remind.RemindDatabaseManager;
import red.quiet.remind.RemindUtil;
import red.quiet.remind.RemindVoiceInitReceive;
import red.quiet.remind.TtsService;

/** A reminder said by voice is stored in remind.db, its alarm set; the alarm has TtsService speak it. */
@RunWith(RobolectricTestRunner.class)
public class RemindVoiceTest {

    @Test
    public void createQueryAndRing() throws Exception {
        Application app = VoiceTestSupport.app();
        new RemindVoiceInitReceive().onReceive(app, new Intent("com.draroren.module.INIT"));
        // Adding 86,400,000 ms, one day, keeps the date slot in the future at any time of day, so
        // the reminder is accepted and its alarm is scheduled.
        String tomorrow = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86400000L));
        Semanteme create = SemantemeParser.INSTANCE.parse(new JSONObject("{\"nlu\":{\"skill\":\"提醒\",\"input\":\"明天九点提醒我开会\","
                + "\"semantics\":{\"request\":{\"task\":\"提醒\",\"slots\":[{\"name\":\"intent\",\"value\":\"创建提醒\"},"
                + "{\"name\":\"事件\",\"value\":\"开会\"},{\"name\":\"日期\",\"value\":\"" + tomorrow + "\"},"
                + "{\"name\":\"时间\",\"value\":\"09:00:00\"}]}}},\"dm\":{\"nlg\":\"好的，明天九点提醒你开会\"}}"));
        assertNotNull(create);
        assertEquals(RemindVoiceInitReceive.Remind_Intent_Add, create.getIntent());
        assertTrue(ConversationAction.INSTANCE.action(create));
        // One row, for the one reminder just created.
        assertEquals(1, RemindDatabaseManager.INSTANCE.all().size());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The shadow does not fire the alarm, so its saved intent is passed to the receiver by
        // hand, as the alarm would deliver it.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new RemindVoiceInitReceive().onReceive(app, fired);
        Intent tts = shadowOf(app).getNextStartedService();
        // Started-service intents for other classes are skipped until the TtsService one is found.
        while (tts != null && !TtsService.class.getName().equals(tts.getComponent().getClassName())) {
            tts = shadowOf(app).getNextStartedService();
        }
        assertNotNull(tts);
        assertTrue(tts.getStringExtra(TtsService.TTS_SERVICE_EXTRA_TEXT).contains("该开会了"));
        // Two seconds of main-looper time let the speech run, after which the reminder, which does
        // not repeat, is deleted.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, RemindDatabaseManager.INSTANCE.all().size());

        // repeating reminders, counted from a given now, in a locale whose weeks start on Sunday
        Locale locale = Locale.getDefault();
        // Under Locale.US weeks start on Sunday, and the expected values check that W1 still means
        // Monday and W7 still means Sunday there.
        Locale.setDefault(Locale.US);
        try {
            SimpleDateFormat at = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            long wednesday = at.parse("20250212 12:00:00").getTime();
            // Mondays and Sundays, asked on a Wednesday: the coming Sunday
            long sunday = at.parse("20250216 09:00:00").getTime();
            // From a Wednesday noon, the next Monday is five days away and the next Sunday four,
            // so the Sunday at 09:00 comes first.
            assertEquals(sunday, RemindUtil.INSTANCE.toNextOccurTime("", "09:00:00", "W1W7", wednesday));
            assertEquals(sunday, OccurrenceCalculator.INSTANCE.computeNextOccurTimestamp("", "09:00:00", "W1W7", wednesday));
            // Mondays from 6 January, rung on 13 January: the next is 20 January
            assertEquals(at.parse("20250120 09:00:00").getTime(), RemindUtil.INSTANCE.toNextOccurTime(
                    "20250106", "09:00:00", "W1", at.parse("20250113 09:00:05").getTime()));
            // the 30th of each month, asked in February or on 31 January: 30 March
            long march30 = at.parse("20250330 09:00:00").getTime();
            long february = at.parse("20250210 12:00:00").getTime();
            // February has no 30th, so asking in February, or on the last day of the month before
            // after its 30th has passed, moves on to the 30th of the next month that has one.
            assertEquals(march30, RemindUtil.INSTANCE.toNextOccurTime("", "09:00:00", "M30", february));
            assertEquals(march30, OccurrenceCalculator.INSTANCE.computeNextOccurTimestamp("", "09:00:00", "M30", february));
            assertEquals(march30, RemindUtil.INSTANCE.toNextOccurTime("", "09:00:00", "M30",
                    at.parse("20250131 12:00:00").getTime()));
        } finally {
            // Restored in finally, so a failed assertion does not leave Locale.US in place for
            // later tests.
            Locale.setDefault(locale);
        }
    }
}
