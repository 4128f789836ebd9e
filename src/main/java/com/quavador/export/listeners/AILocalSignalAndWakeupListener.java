package com.quavador.export.listeners;

import com.quavador.AIError;

/**
 * Callbacks for signal processing with wakeup. onWakeup carries an angle and an info string,
 * onDoaResult a DOA value, and result audio also carries a status.
 */
public interface AILocalSignalAndWakeupListener {

    /**
     * 初始化回调
     *
     * @param status 0 表示成功，非0表示失败
     */
    void onInit(int status);

    /**
     * 错误回调
     *
     * @param error com.quavador.AIError 错误类的实例对象
     */
    void onError(AIError error);

    /**
     * 准备进行唤醒
     */
    void onReadyForSpeech();

    /**
     * 唤醒成功
     */
    void onWakeup(double angle, String info);

    /**
     * 输出DOA结果
     */
    void onDoaResult(int doa);

    /**
     * 麦克风获取的原始音频
     *
     * @param buffer 音频
     */
    void onRawDataReceived(byte[] buffer, int size);

    /**
     * 降噪后的音频
     *
     * @param buffer 音频
     */
    void onResultDataReceived(byte[] buffer, int size, int status);
}
