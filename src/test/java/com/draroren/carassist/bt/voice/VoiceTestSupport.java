package com.draroren.carassist.bt.voice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.lordaza.utils.CallReporterService;
import com.lordaza.voice.RecordService;

import org.robolectric.Robolectric;

import com.draroren.carassist.bt.voice.speech.SpeechAsrEngine;
import com.draroren.carassist.bt.voice.speech.SpeechTtsEngine;
import com.draroren.carassist.bt.voice.speech.SpeechWakeupEngine;
import com.draroren.carassist.settings.SettingsUtil;
import com.lordaza.voice.ConversationAction;
import com.lordaza.voice.SemantemeParser;
import com.quavador.export.engines.AICloudSemanticEngine;
import com.quavador.export.engines.AIWakeupEngine;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared set-up of the home and voice tests. The speech SDK's licence check always refuses, so
 * the tests start the engines the way VoiceManager does after a successful init.
 */
public final class VoiceTestSupport {
    private VoiceTestSupport() {
    }

    /** 10 ms of 16 kHz 16-bit mono PCM: a 1 kHz tone (speech for the VAD) or silence. */
    public static byte[] frame(boolean loud) {
        byte[] b = new byte[320];
        if (loud) {
            for (int i = 0; i < 160; i++) {
                short s = (short) (10000 * Math.sin(2 * Math.PI * 1000 * i / 16000.0));
                b[2 * i] = (byte) s;
                b[2 * i + 1] = (byte) (s >> 8);
            }
        }
        return b;
    }

    public static boolean loud(byte[] pcm) {
        for (byte v : pcm) {
            if (v != 0) return true;
        }
        return false;
    }

    /** A fresh app with voice permissions; VoiceManager and the engines reset. */
    public static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        SettingsUtil.INSTANCE.init(app);
        VoiceManager.INSTANCE.destroy();
        SpeechAsrEngine.INSTANCE.destroy();
        SpeechTtsEngine.INSTANCE.destroy();
        SpeechWakeupEngine.INSTANCE.destroy();
        bindServices(app);
        AICloudSemanticEngine.setRecognizer(null);
        AIWakeupEngine.setSpotter(null);
        SemantemeParser.INSTANCE.clearParserFilter();
        ConversationAction.INSTANCE.clearActionFilter();
        return app;
    }

    /** bindService reaches the real record and call-announcement services, as on a device. */
    public static void bindServices(Application app) {
        CallReporterService reporter = Robolectric.buildService(CallReporterService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, CallReporterService.class),
                new ComponentName(app, CallReporterService.class), reporter.onBind(new Intent(app, CallReporterService.class)));
        RecordService recorder = Robolectric.buildService(RecordService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RecordService.class),
                new ComponentName(app, RecordService.class), recorder.onBind(new Intent(app, RecordService.class)));
    }

    /**
     * VoiceManager.init (its licence check is refused), then what its success branch runs: ASR
     * with VoiceManager as listener, and TTS.
     */
    public static void voiceReady(Application app) {
        VoiceManager.INSTANCE.init(app, null, null);
        ShadowLooper.idleMainLooper();
        SpeechAsrEngine.INSTANCE.init(app);
        SpeechAsrEngine.INSTANCE.setOnAsrResultListener(VoiceManager.INSTANCE);
        SpeechTtsEngine.INSTANCE.init(app, null);
        ShadowLooper.idleMainLooper();
    }

    /** Speaks into the ASR engine: 200 ms of tone, then 1 s of silence (past the 800 ms pause). */
    public static void speak() {
        for (int i = 0; i < 20; i++) SpeechAsrEngine.INSTANCE.write(frame(true));
        for (int i = 0; i < 100; i++) SpeechAsrEngine.INSTANCE.write(frame(false));
        ShadowLooper.idleMainLooper();
    }
}
