/*
 * Runs recognised speech through the voice pipeline. AICloudSemanticEngine's recognizer is set to
 * return a fixed result whatever audio arrives, SpeechAsrEngine is started, and
 * VoiceTestSupport.speak feeds it a tone followed by silence so that the end of speech is detected
 * and the result is passed on. One test follows a volume command to its broadcast and to the
 * receiver that raises the music volume; one checks that an empty result only ends recognition;
 * one opens a page through the main screen.
 */
package com.draroren.carassist.bt.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import cn.eltalor.carassist.brackethome.yun.tel.CallHistoryActivity;
import com.draroren.ag35.remotekey.multimedia.service.ExoplalyerService;
import com.draroren.carassist.bt.MainActivity;
import com.draroren.carassist.bt.voice.speech.SpeechAsrEngine;
import com.quavador.export.engines.AICloudSemanticEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The licence refused and the recognised text → VoiceManager.onNluResult dispatch, with the
 * volume by voice, and a page opened by voice through the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest {

    @Test
    public void licenceRefusedThenVolumeCommandRaisesVolume() {
        Application app = VoiceTestSupport.app();
        VoiceManager.INSTANCE.init(app, null, null);
        // Lets the licence check started by init answer, so its toast exists before it is read.
        ShadowLooper.idleMainLooper();
        // The SDK's licence check refuses, and the user is told
        assertTrue(ShadowToast.getTextOfLatestToast().contains("您暂时无法使用语音技术"));

        // voiceReady calls init again and then starts ASR and TTS the way init's success branch
        // would, which the refused check skipped.
        VoiceTestSupport.voiceReady(app);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 5, a rise of one step must give exactly 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        AICloudSemanticEngine.setRecognizer((pcm, request) -> "{\"nlu\":{\"skill\":\"天琴本地技能云端版\","
                + "\"input\":\"声音大一点\",\"semantics\":{\"request\":{\"task\":\"车机控制\","
                + "\"slots\":[{\"name\":\"intent\",\"value\":\"增大音量\"}]}}},"
                + "\"dm\":{\"nlg\":\"好的\",\"shouldEndSession\":true}}");
        SpeechAsrEngine.INSTANCE.start();
        VoiceTestSupport.speak();
        ShadowLooper.idleMainLooper();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> VoiceManager.ACTION_VOICE_VOLUME_UP.equals(i.getAction())));
        // VoiceVolumeReceiver (manifest) raised the music volume by one step
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void emptyResultEndsWithoutDispatch() {
        Application app = VoiceTestSupport.app();
        VoiceTestSupport.voiceReady(app);
        AICloudSemanticEngine.setRecognizer((pcm, request) -> null);
        // A one-element array, so the anonymous listener can change the count.
        final int[] errors = {0}; // ASR exits once, with nothing dispatched
        VoiceManager.INSTANCE.addOnNlpResultListener(new VoiceManager.OnNlpResultListener() {
            @Override
            public boolean onNlpResult(Semanteme result) {
                throw new AssertionError("no result expected");
            }

            @Override
            public void onAsrExit() {
                errors[0]++;
            }
        });
        SpeechAsrEngine.INSTANCE.start();
        VoiceTestSupport.speak();
        // Exactly one exit: a null answer from the recognizer ends recognition once, and no result
        // reaches onNlpResult.
        assertEquals(1, errors[0]);
    }

    @Test
    public void openCallHistoryByVoice() {
        Application app = VoiceTestSupport.app();
        VoiceTestSupport.voiceReady(app);
        Intent music = new Intent(app, ExoplalyerService.class); // the music service binds as on a device
        // Lets MainActivity's bind to the music service succeed, using the binder of a real
        // service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(music, music.getComponent(),
                Robolectric.buildService(ExoplalyerService.class).create().get().onBind(music));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clears what MainActivity started during setup, so the next read returns the intent sent
        // for the voice command.
        shadowOf(app).clearNextStartedActivities();
        AICloudSemanticEngine.setRecognizer((pcm, request) -> "{\"nlu\":{\"skill\":\"打开页面\",\"input\":\"打开通话记录\","
                + "\"semantics\":{\"request\":{\"task\":\"打开通话记录\",\"slots\":[]}}},\"dm\":{\"nlg\":\"好的\",\"shouldEndSession\":true}}");
        SpeechAsrEngine.INSTANCE.start();
        VoiceTestSupport.speak();
        // the main screen (singleTask) is brought forward with the page, and opens it
        main.newIntent(shadowOf(app).getNextStartedActivity());
        // The voice intent goes to MainActivity first, and only its handling of that new intent
        // starts the call history screen.
        assertEquals(CallHistoryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
