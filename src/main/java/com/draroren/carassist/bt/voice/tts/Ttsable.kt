package com.draroren.carassist.bt.voice.tts

import android.content.Context
import com.draroren.carassist.bt.voice.InitCallback
import com.draroren.carassist.bt.voice.VoiceManager

/**
 * Ttsable is the definition of tts interfaces, including
 * init, tts, destroy...
 */
interface Ttsable {

  /**
   * The callback and result listener default to null, so callers may omit them.
   */
  fun init(context: Context, callback: InitCallback? = null): Boolean

  fun tts(text: String?, tag: String?, onTtsResultListener: VoiceManager.OnTtsResultListener? = null)

  fun stopTts()

  fun destroy()
}
