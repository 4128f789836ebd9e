package com.quavador.export.listeners;

import com.quavador.AIError;

/**
 * Callbacks for the AEC and FDM pipeline. Raw microphone audio, echo reference audio and processed
 * result audio each arrive with a byte count.
 */
public interface AILocalAecAndFdmListener {

    /**
     * 初始化回调
     *
     * @param status 0 表示成功，非0表示失败
     */
    void onInit(int status);

    /**
     * 错误回调
     *
     * @param error 错误类
     */
    void onError(AIError error);

    /**
     * 麦克风获取的原始音频
     *
     * @param buffer 音频
     */
    void onRawDataReceived(byte[] buffer, int size);

    /**
     * 回采音频
     *
     * @param buffer 音频
     */
    void onEchoDataReceived(byte[] buffer, int size);

    /**
     * 降噪后的音频
     *
     * @param buffer 音频
     */
    void onResultDataReceived(byte[] buffer, int size);

}
