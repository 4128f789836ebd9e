/*
 * Delivers the module INIT action to the device-reminder receiver, then parses a reminder result
 * built by hand. The parse must give intent code 300001, and the action must be handled and
 * spoken, which shows up as a non-empty tts.pcm in the cache directory.
 */
package com.draroren.carassist.bt.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.draroren.carassist.bt.alarm.DeviceRemindVoiceInitReceive;
import com.lordaza.voice.ConversationAction;
import com.lordaza.voice.SemantemeParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A reminder said by voice becomes an alarm command for the bracket, and the app says it sent it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRemindVoiceTest {

    @Test
    public void alarmForTheBracket() throws Exception {
        Application app = VoiceTestSupport.app();
        VoiceTestSupport.voiceReady(app);
        // The receiver is called directly with the INIT action rather than through a broadcast,
        // and it runs before any parsing.
        new DeviceRemindVoiceInitReceive().onReceive(app, new Intent("com.draroren.module.INIT"));
        Semanteme alarm = SemantemeParser.INSTANCE.parse(new JSONObject("{\"nlu\":{\"skill\":\"提醒\",\"input\":\"每天七点叫我起床\","
                + "\"semantics\":{\"request\":{\"slots\":[{\"name\":\"intent\",\"value\":\"创建提醒\"},"
                + "{\"name\":\"事件\",\"value\":\"起床\"},{\"name\":\"时间\",\"value\":\"07:00:00\"},"
                + "{\"name\":\"repeat\",\"value\":\"EVERYDAY\"}]}}}}"));
        assertNotNull(alarm);
        assertEquals(300001, alarm.getIntent());
        // action() returns true here, which means the alarm command was taken up.
        assertTrue(ConversationAction.INSTANCE.action(alarm));
        assertTrue(new File(app.getCacheDir(), "tts.pcm").length() > 0); // "发送创建闹钟指令" spoken
    }
}
