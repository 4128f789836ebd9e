/*
 * Contract for a voice recognition engine: initialize it, set wakeup words and a callback, start
 * listening, feed audio, stop, then release.
 */
package com.draroren.carassist.bt.voice.command

import android.content.Context

interface VoiceListener {
    /**[init]初始化
     * */
    fun init(context: Context)

    /**[setWakeupGrammar]设置是否开启唤醒
     * @param used 是否使用唤醒
     * @param keywords 唤醒词
     * */
    fun setWakeupGrammar(used: Boolean, keywords: Set<String>)

    fun setCallback(callback: RecognitionCallback)

    /**[startListening]开始识别
     * */
    fun startListening()

    /**[feedAudio]传入音频数据[data]进行识别
     * */
    fun feedAudio(data: ByteArray)

    /**[stopListening]停止数据接收.*/
    fun stopListening()

    /**[release]销毁引擎,释放环境.*/
    fun release()

    /**
     * The default does nothing, so only engines that handle navigation need to override it.
     */
    fun navigateTo(latitude: Double, longitude: Double, address: String, city: String, token: Long) {
    }

}
