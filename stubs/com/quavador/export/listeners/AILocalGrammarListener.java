// Stand-in for the speech SDK's grammar-build listener (not served).
package com.quavador.export.listeners;

import com.quavador.AIError;
import com.quavador.export.bean.BuildGrammarResult;

import java.util.List;

public interface AILocalGrammarListener {
    void onInit(int status);

    void onError(AIError error);

    void onBuildCompleted(String path);

    void onBuildMultiCompleted(List<BuildGrammarResult> results);

    void onResultDataReceived(byte[] buffer, int size, int wakeupType);

    void onRawDataReceived(byte[] buffer, int size);

    void onReadyForSpeech();
}
