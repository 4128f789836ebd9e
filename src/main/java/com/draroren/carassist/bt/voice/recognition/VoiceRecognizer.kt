package com.draroren.carassist.bt.voice.recognition

import android.content.Context
import com.draroren.carassist.bt.company.WakeupSetting
import com.draroren.carassist.bt.voice.command.RecognitionCallback

interface VoiceRecognizer {
    /**
     * Load contact names into recognition engine
     * @return Whether successfully loaded
     */
    fun loadContacts(context: Context, contacts: List<WakeupSetting>): Boolean

    /**
     * Each result arrives with a wakeupSafe flag for wakeup word filtering.
     */
    fun setCallback(callback: ResultCallback)

    fun setCommand(command: RecognitionCallback)

    /**
     * Start recognition service
     */
    fun start()

    /**
     * Feed audio data
     */
    fun feedAudio(data: ByteArray)
}
