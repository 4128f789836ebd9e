// Stand-in for the speech SDK's TTS listener (not served).
package com.quavador.export.listeners;

import com.quavador.AIError;

public interface AITTSListener {
    void onInit(int status);

    void onSynthesizeStart(String utteranceId);

    void onSynthesizeDataArrived(String utteranceId, byte[] audioData);

    void onSynthesizeFinish(String utteranceId);

    void onProgress(int currentTime, int totalTime, boolean isRefTextTTSFinished);

    void onReady(String utteranceId);

    void onCompletion(String utteranceId);

    void onError(String utteranceId, AIError error);
}
