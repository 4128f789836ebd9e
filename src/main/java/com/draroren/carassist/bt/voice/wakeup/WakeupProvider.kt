package com.draroren.carassist.bt.voice.wakeup

/**
 * WakeupProvider is the factory of Wakeupable.
 */
interface WakeupProvider {
  /**
   * Callers obtain a Wakeupable through this rather than naming a concrete engine.
   */
  fun produce(): Wakeupable
}
