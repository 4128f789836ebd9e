package com.draroren.carassist.bt.voice.recognition

/**
 * Result callback interface
 */
interface ResultCallback {
    /**
     * Called with a recognition result
     * @param text Recognized text
     * @param wakeupSafe Whether this result is safe for wakeup word filtering
     */
    fun onResult(text: String, wakeupSafe: Boolean)
}
