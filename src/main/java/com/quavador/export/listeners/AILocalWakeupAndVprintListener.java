package com.quavador.export.listeners;

import com.quavador.AIError;
import com.quavador.AIResult;

/**
 * Callbacks for wakeup with vprint. onInit status 0 means success. Audio arrives as raw, result
 * and vprint streams, and the vprint callback pairs its buffer with a status instead of a size.
 */
public interface AILocalWakeupAndVprintListener {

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
     * 获取唤醒的结果
     *
     * @param result com.quavador.AIResult  结果类的实例对象
     */
    void onResults(AIResult result);

    /**
     * 关于实时的音量大小
     *
     * @param rmsdb 音量分贝
     */
    void onRmsChanged(float rmsdb);

    /**
     * 准备进行唤醒
     */
    void onReadyForSpeech();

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
    void onResultDataReceived(byte[] buffer, int size);

    /**
     * 声纹数据
     *
     * @param buffer 音频
     */
    void onVprintDataReceived(byte[] buffer, int status);
}
