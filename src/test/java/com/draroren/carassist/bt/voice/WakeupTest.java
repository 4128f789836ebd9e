/*
 * Drives the wake-up engine and the text-to-speech path under Robolectric, using a scripted
 * spotter, and checks what reaches the listeners. The first test registers wake and NLU listeners
 * on the SpeechWakeupEngine singleton. It then feeds one frame per spoken word, changing which
 * word the spotter reports before each write. The second test prepares a shadow media player for
 * the speech output file, calls VoiceManager.tts and advances the main looper until the end
 * callback has run.
 */
package com.draroren.carassist.bt.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draroren.carassist.bt.voice.asr.OnAsrResultListener;
import com.draroren.carassist.bt.voice.speech.SpeechWakeupEngine;
import com.quavador.export.engines.AIWakeupEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The wake word wakes, an offline command word becomes a Semanteme, and the greeting is spoken. */
@RunWith(RobolectricTestRunner.class)
public class WakeupTest {

    @Test
    public void wakeWordAndCommandWords() {
        Application app = VoiceTestSupport.app();
        // A one-element array lets the spotter lambda read a word that is reassigned after the
        // lambda is created, because captured locals must be effectively final.
        final String[] said = {null};
        // The spotter scores a frame 0.9 only when the word it is asked about equals said[0] and
        // VoiceTestSupport.loud accepts the PCM, otherwise 0. Setting said[0] before each write
        // therefore chooses which single word can match.
        AIWakeupEngine.setSpotter((pcm, word) -> word.equals(said[0]) && VoiceTestSupport.loud(pcm) ? 0.9 : 0);
        List<String> woke = new ArrayList<>();
        List<Semanteme> commands = new ArrayList<>();
        SpeechWakeupEngine.INSTANCE.init(app, null);
        SpeechWakeupEngine.INSTANCE.setOnWakeupListener((word, oneshot) -> woke.add(word));
        SpeechWakeupEngine.INSTANCE.setOnAsrResultListener(new OnAsrResultListener() {
            public void onAsrReady() { }
            public void onAsrEnd() { }
            public void onAsrExit(int request) { }
            public void onAsrNoSound() { }
            public void onAsrMiddleResult(String asr) { }
            public void onAsrError(int error) { }
            public void onSpeechBegin() { }
            public void onAsrResult(String result, int request) { }
            // Only NLU results are recorded; every other callback is empty, so the assertions
            // below see just the command Semantemes in arrival order.
            public void onNluResult(Semanteme result) { commands.add(result); }
        });

        said[0] = "ni hao xiao yun";
        // The assertion follows with no looper idle, so the wake listener must have run before
        // write returns.
        SpeechWakeupEngine.INSTANCE.write(VoiceTestSupport.frame(true));
        assertEquals("ni hao xiao yun", woke.get(0));

        said[0] = "zeng da yin liang";
        SpeechWakeupEngine.INSTANCE.write(VoiceTestSupport.frame(true));
        said[0] = "tui chu dao hang";
        SpeechWakeupEngine.INSTANCE.write(VoiceTestSupport.frame(true));
        // The first command word gives the first Semanteme; its action and intent are compared as
        // plain numbers.
        assertEquals(14, commands.get(0).getAction());
        assertEquals(36, commands.get(0).getIntent());
        // The second command word gives the second Semanteme, so commands keeps the order of the
        // writes.
        assertEquals(8, commands.get(1).getAction());
        assertEquals(104900, commands.get(1).getIntent());
        // The two command writes must not fire the wake listener again: only the single wake word
        // is in woke.
        assertEquals(1, woke.size());
    }

    @Test
    public void greetingIsSynthesised() {
        Application app = VoiceTestSupport.app();
        VoiceTestSupport.voiceReady(app);
        // The output file lives in the cache directory, and its path must match the data source
        // registered next so the shadow player knows it.
        File pcm = new File(app.getCacheDir(), "tts.pcm");
        // MediaInfo(500, 0) gives the shadow player a 500 ms duration and no preparation delay, so
        // playback of that file ends 500 ms after it starts.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(pcm.getAbsolutePath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        final boolean[] ended = {false};
        VoiceManager.INSTANCE.tts("你好啊", "greeting", new VoiceManager.OnTtsResultListener() {
            @Override
            public void onTtsEnd() {
                ended[0] = true;
            }
        });
        // Runs the tasks already queued on the main looper at the current clock.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Then moves the clock 1 s forward, past the 500 ms playback, so completion and onTtsEnd
        // can run before the asserts.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(pcm.length() > 0);
        assertTrue(ended[0]);
    }
}
