package com.draroren.carassist.bt.voice.tts

import android.content.Context
import com.draroren.carassist.bt.voice.VolumeStateListener
import com.draroren.carassist.bt.voice.VoiceManager

/**
 * TTS引擎接口，定义统一的TTS操作接口
 */
interface TtsEngine {
    /**
     * 初始化TTS引擎
     */
    fun init(context: Context, listener: VolumeStateListener): Boolean
    
    /**
     * 合成并播放语音
     */
    fun speak(text: String, id:String, listener: VoiceManager.OnTtsResultListener)
    
    /**
     * 停止当前播放
     */
    fun stop()
    
    /**
     * 释放资源
     */
    fun release()
}
