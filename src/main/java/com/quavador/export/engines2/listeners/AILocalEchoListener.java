package com.quavador.export.engines2.listeners;

import com.quavador.lite.speech.EngineListener;

/**
 * aiengine2 回调，包含一些参考音频信息
 */
public interface AILocalEchoListener extends EngineListener {

    /**
     * 返回参考音频
     */
    void onVoipBufferReceived(byte[] buffer);

    /**
     * 输出唤醒后的音频，此音频一般用于交互云端，为唤醒后所检测到的有效音频信息，包括前向buffer。
     */
    void onResultBufferReceived(byte[] buffer);
}
