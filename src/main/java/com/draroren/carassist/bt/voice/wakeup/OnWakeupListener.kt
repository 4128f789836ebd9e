package com.draroren.carassist.bt.voice.wakeup

/**
 * Receives wakeup events.
 */
interface OnWakeupListener {

  /**
   * @param word the wakeup word that was recognized
   * @param oneshot whether the wakeup is a oneshot wakeup
   */
  fun onWakeup(word: String, oneshot: Boolean = false)
}
