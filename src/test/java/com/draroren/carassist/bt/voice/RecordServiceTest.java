/*
 * Gives RecordService a scripted microphone: every read from the shadow AudioRecord is filled with
 * the repeated 1 kHz tone frame from VoiceTestSupport. Once the service is started, its listener
 * must receive at least ten frames of 320 bytes that are not silent.
 */
package com.draroren.carassist.bt.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.lordaza.voice.RecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** RecordService records 16 kHz PCM and hands it on in 320-byte (10 ms) frames. */
@RunWith(RobolectricTestRunner.class)
public class RecordServiceTest {

    @Test
    public void framesReachTheListener() throws Exception {
        Application app = VoiceTestSupport.app();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                byte[] tone = VoiceTestSupport.frame(true);
                // The tone frame is 320 bytes, so i modulo its length repeats it across reads of
                // any size, and each read reports its full size as read.
                for (int i = 0; i < sizeInBytes; i++) audioData[offsetInBytes + i] = tone[i % tone.length];
                return sizeInBytes;
            }

            @Override
            public int readInDirectBuffer(ByteBuffer audioBuffer, int sizeInBytes, boolean isBlocking) {
                // Reads into direct buffers return nothing, so frames only arrive if the service
                // reads into byte arrays.
                return 0;
            }
        });
        ServiceController<RecordService> controller = Robolectric.buildService(RecordService.class).create();
        RecordService service = controller.get();
        CopyOnWriteArrayList<byte[]> frames = new CopyOnWriteArrayList<>();
        service.setOnRecordDataListener(data -> {
            // Frames arrive on the recording thread, hence the thread-safe list; each frame is
            // cloned in case the service reuses its buffer, and only the first 50 are kept.
            if (frames.size() < 50) frames.add(data.clone());
        });
        controller.withIntent(new Intent(app, RecordService.class)).startCommand(0, 1);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        // Polls up to 100 times at 20 ms each, about two seconds, until ten frames are in.
        for (int i = 0; i < 100 && frames.size() < 10; i++) Thread.sleep(20);
        assertTrue(service.recording());
        assertTrue(frames.size() >= 10);
        assertEquals(320, frames.get(0).length);
        assertTrue(VoiceTestSupport.loud(frames.get(0)));
        // Destroying the service ends the recording started above.
        controller.destroy();
    }
}
