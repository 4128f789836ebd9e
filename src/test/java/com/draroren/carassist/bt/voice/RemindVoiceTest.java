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

import red.quiet.remind.RemindDatabaseManager;
import red.quiet.remind.RemindVoiceInitReceive;
import red.quiet.remind.TtsService;

/** A reminder said by voice is stored in remind.db, its alarm set; the alarm has TtsService speak it. */
@RunWith(RobolectricTestRunner.class)
public class RemindVoiceTest {

    @Test
    public void createQueryAndRing() throws Exception {
        Application app = VoiceTestSupport.app();
        new RemindVoiceInitReceive().onReceive(app, new Intent("com.draroren.module.INIT"));
        String tomorrow = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 86400000L));
        Semanteme create = SemantemeParser.INSTANCE.parse(new JSONObject("{\"nlu\":{\"skill\":\"提醒\",\"input\":\"明天九点提醒我开会\","
                + "\"semantics\":{\"request\":{\"task\":\"提醒\",\"slots\":[{\"name\":\"intent\",\"value\":\"创建提醒\"},"
                + "{\"name\":\"事件\",\"value\":\"开会\"},{\"name\":\"日期\",\"value\":\"" + tomorrow + "\"},"
                + "{\"name\":\"时间\",\"value\":\"09:00:00\"}]}}},\"dm\":{\"nlg\":\"好的，明天九点提醒你开会\"}}"));
        assertNotNull(create);
        assertEquals(RemindVoiceInitReceive.Remind_Intent_Add, create.getIntent());
        assertTrue(ConversationAction.INSTANCE.action(create));
        assertEquals(1, RemindDatabaseManager.INSTANCE.all().size());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new RemindVoiceInitReceive().onReceive(app, fired);
        Intent tts = shadowOf(app).getNextStartedService();
        while (tts != null && !TtsService.class.getName().equals(tts.getComponent().getClassName())) {
            tts = shadowOf(app).getNextStartedService();
        }
        assertNotNull(tts);
        assertTrue(tts.getStringExtra(TtsService.TTS_SERVICE_EXTRA_TEXT).contains("该开会了"));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, RemindDatabaseManager.INSTANCE.all().size());
    }
}
