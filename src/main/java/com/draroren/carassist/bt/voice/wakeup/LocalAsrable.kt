/*
 * Extends the ASR contract with a call that reloads a named local resource and starts recognition.
 */
package com.draroren.carassist.bt.voice.wakeup

import android.content.Context
import com.draroren.carassist.bt.voice.asr.Asrable

/**
 * Asrable with local resource handling.
 */
interface LocalAsrable : Asrable {
  fun updateLocalResAndStart(context: Context, bnfName: String)
}
