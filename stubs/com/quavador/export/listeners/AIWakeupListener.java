// Stand-in for the speech SDK's wake-up listener (not served).
package com.quavador.export.listeners;

import com.quavador.AIError;
import com.quavador.lite.oneshot.OneshotCache;

public interface AIWakeupListener {
    void onInit(int status);

    void onError(AIError error);

    void onWakeup(String recordId, double confidence, String wakeupWord);

    void onPreWakeup(String recordId, double confidence, String wakeupWord);

    void onReadyForSpeech();

    void onRawDataReceived(byte[] buffer, int size);

    void onResultDataReceived(byte[] buffer, int offset, int length);

    void onOneshot(String words, OneshotCache<byte[]> buffers);

    void onNotOneshot(String word);

    void onVprintCutDataReceived(int dataType, byte[] data, int size);
}
