// Stand-in for the speech SDK's local TTS engine (not served; no voice models here): synthesis writes 16 kHz 16-bit
// mono PCM of silence, 180 ms per character at rate 1 (scaled by the intent's speech rate), to the given file and
// reports start, data and finish to the listener as the SDK does.
package com.quavador.export.engines;

import com.quavador.AIError;
import com.quavador.export.config.AILocalTTSConfig;
import com.quavador.export.intent.AILocalTTSIntent;
import com.quavador.export.listeners.AITTSListener;

import java.io.FileOutputStream;
import java.io.IOException;

public class AILocalTTSEngine {
    private static final int BYTES_PER_MS = 32;
    private AITTSListener listener;
    private AILocalTTSConfig config;
    private volatile boolean stopped;

    public static AILocalTTSEngine creatInstance() {
        return new AILocalTTSEngine();
    }

    public void init(AILocalTTSConfig config, AITTSListener listener) {
        this.config = config;
        this.listener = listener;
        listener.onInit(config == null ? -1 : 0);
    }

    public void synthesizeToFile(String text, String path, String utteranceId, AILocalTTSIntent intent) {
        AITTSListener l = listener;
        if (l == null) return;
        stopped = false;
        l.onReady(utteranceId);
        l.onSynthesizeStart(utteranceId);
        float rate = intent == null || intent.getSpeechRate() <= 0 ? 1f : intent.getSpeechRate();
        int length = (int) ((text == null ? 0 : text.length()) * 180 / rate) * BYTES_PER_MS;
        byte[] pcm = new byte[length];
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(pcm);
        } catch (IOException e) {
            l.onError(utteranceId, new AIError(70300, "cannot write " + path));
            return;
        }
        if (stopped) return;
        l.onSynthesizeDataArrived(utteranceId, pcm);
        l.onProgress(length / BYTES_PER_MS, length / BYTES_PER_MS, true);
        l.onSynthesizeFinish(utteranceId);
    }

    public void stop() {
        stopped = true;
    }

    public void destroy() {
        stopped = true;
        listener = null;
    }
}
