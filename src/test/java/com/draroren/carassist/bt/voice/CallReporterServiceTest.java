/*
 * Drives CallReporterService through the phone's call state. The service is created and told to
 * announce calls, the ring volume is set to 4, and a ringing state silences the ring at once.
 * After a wait of about a second the number is synthesised into tts.pcm in the cache directory; a
 * hang-up before then leaves no file and puts the ring volume back to 4. Each test gets a fresh
 * application, so the file check starts from nothing.
 */
package com.draroren.carassist.bt.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.lordaza.utils.CallReporterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** A ringing call mutes the ring, announces the number through TTS, then restores the ring volume. */
@RunWith(RobolectricTestRunner.class)
public class CallReporterServiceTest {

    @Test
    public void ringingIsAnnounced() {
        Application app = VoiceTestSupport.app();
        AudioManager audio = announcingService(app);

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        // The ring is muted as soon as the ringing state arrives, before any main-looper time
        // passes.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        // 1100 ms covers the one-second wait before the announcement, with 100 ms to spare.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // the announcement ("13800138000来电，" five times) was synthesised
        File pcm = new File(app.getCacheDir(), "tts.pcm");
        assertTrue(pcm.length() > 0);
    }

    @Test
    public void hangUpBeforeTheAnnouncementKeepsItSilent() {
        Application app = VoiceTestSupport.app();
        AudioManager audio = announcingService(app);

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        // The caller hangs up within the second before the announcement.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "13800138000");
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // No synthesis output means the pending announcement was dropped when the state went idle.
        assertFalse(new File(app.getCacheDir(), "tts.pcm").exists());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    /** A started service set to announce calls, with the ring volume at 4. */
    private static AudioManager announcingService(Application app) {
        VoiceTestSupport.voiceReady(app);
        // Android requires notification-policy access before an app may silence the ring, and the
        // ringing test depends on the ring going to 0.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
        CallReporterService service = Robolectric.buildService(CallReporterService.class).create().get();
        service.setVoiceIncomingPhone(true);
        return audio;
    }
}
