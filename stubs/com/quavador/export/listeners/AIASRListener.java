// Stand-in for the speech SDK's recognition listener (not served).
package com.quavador.export.listeners;

import com.quavador.AIError;
import com.quavador.AIResult;

public interface AIASRListener {
    void onInit(int status);

    void onBeginningOfSpeech();

    void onEndOfSpeech();

    void onRmsChanged(float rmsdB);

    void onError(AIError error);

    void onResults(AIResult result);

    void onResultDataReceived(byte[] buffer, int size, int wakeupType);

    void onReadyForSpeech();

    void onRawDataReceived(byte[] buffer, int size);
}
