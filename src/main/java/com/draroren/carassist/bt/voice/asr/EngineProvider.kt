/*
 * Hands every caller the single shared SpeechAuthorizer object as the VoiceDispatcher.
 */
package com.draroren.carassist.bt.voice.asr

import com.draroren.carassist.bt.voice.VoiceDispatcher

class EngineProvider {
    fun getEngine(): VoiceDispatcher {
        return SpeechAuthorizer
    }
}
