/*
 * Wraps an optional TTS listener: when speech ends, VoiceManager's playing flag and any ducking
 * focus are cleared, then the wrapped listener runs on the main thread.
 */
package com.draroren.carassist.bt.voice

import android.media.AudioManager

internal class ForwardingTtsListener(private val listener: VoiceManager.OnTtsResultListener?) : VoiceManager.OnTtsResultListener() {

    override fun onTtsEnd() {
        VoiceManager.ttsPlaying = false
        if (VoiceManager.duckFocus) {
            VoiceManager.duckFocus = false
            VoiceManager.abandonAudioFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
        }
        VoiceManager.mainHandler.post {
            afterTts(listener)
        }
    }

    private fun afterTts(listener: VoiceManager.OnTtsResultListener?) {
        listener?.onTtsEnd()
        // If still awake, recording restarts and recognition is rescheduled; otherwise
        // VoiceManager goes to sleep.
        if (VoiceManager.awakened) {
            VoiceManager.startRecording()
            VoiceManager.scheduleRecognition(false)
        } else {
            VoiceManager.enterSleep()
        }
    }
}
