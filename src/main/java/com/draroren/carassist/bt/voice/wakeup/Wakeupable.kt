package com.draroren.carassist.bt.voice.wakeup

import android.content.Context
import com.draroren.carassist.bt.company.WakeupSettings
import com.draroren.carassist.bt.voice.asr.OnAsrResultListener

/**
 * Wakeupable is the definition of wakeup interfaces, including
 * init, write, destroy...
 */
interface Wakeupable {

  /**
   * wakeupWordSettings may be null.
   */
  fun init(context: Context, wakeupWordSettings: List<WakeupSettings>?): Boolean

  fun write(data: ByteArray)

  fun setOnWakeupListener(onWakeupListener: OnWakeupListener)

  /**
   * The default does nothing, so implementations without ASR results may skip it.
   */
  fun setOnAsrResultListener(onAsrResultListener: OnAsrResultListener) {

  }

  fun destroy()
}
