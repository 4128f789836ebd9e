package com.draroren.carassist.bt.voice.tts

/**
 * TtsProvider is the factory of Ttsable.
 */
interface TtsProvider {
  /**
   * Callers obtain a Ttsable through this rather than naming a concrete engine.
   */
  fun produce(): Ttsable
}
