/*
 * Declares a speech recognizer's lifecycle (init, start, stop, destroy), raw audio input through
 * write, and result delivery to a listener. updateLocation and updateContacts have empty default
 * bodies, so implementers may leave them out.
 */
package com.draroren.carassist.bt.voice.asr

import android.content.Context

interface Asrable {

    fun init(context: Context)

    fun setOnAsrResultListener(l: OnAsrResultListener)

    fun start()

    fun stop()

    fun write(audioData: ByteArray)

    fun updateLocation(
        latitude: Double,
        longitude: Double,
        address: String,
        city: String,
        time: Long
    ) {

    }

    /**
     * 更新联系人列表
     */
    fun updateContacts(append: Boolean, contacts: Set<String>) {

    }

    fun destroy()
}
