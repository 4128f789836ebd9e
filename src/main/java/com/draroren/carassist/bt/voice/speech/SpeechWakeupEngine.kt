/*
 * Runs one shared keyword-spotting engine that detects both wakeup phrases and a fixed set of
 * voice commands in audio pushed through write(). init() rebuilds the engine and registers every
 * word with its threshold, and the engine starts only when the asynchronous onInit reports status
 * 0, which also opens write(). onWakeup sends phrases found in Constant.WORD_TO_SEMANTEME to the
 * ASR listener and all other words to the wakeup listener. destroy() tears the engine down and
 * closes write() again.
 */
package com.draroren.carassist.bt.voice.speech

import android.content.Context
import android.util.Log
import com.quavador.AIError
import com.quavador.export.engines.AIWakeupEngine
import com.quavador.export.listeners.AIWakeupListener
import com.quavador.lite.oneshot.OneshotCache
import com.draroren.carassist.bt.common.http.DiagnosisUtils
import com.draroren.carassist.bt.company.WakeupSettings
import com.draroren.carassist.bt.voice.asr.Constant
import com.draroren.carassist.bt.voice.asr.OnAsrResultListener
import com.draroren.carassist.bt.voice.wakeup.OnWakeupListener
import com.draroren.carassist.bt.voice.wakeup.Wakeupable

/**
 * The essence of Speech-WakeupEngine: call speech api to implement voice wakeup
 * the feature supports wakeup and wakeup with asr result(oneshot asr).
 */
object SpeechWakeupEngine : Wakeupable {
  /**
   * Set only when onInit reports status 0. It gates write(), and makes a repeated
   * init() return early.
   */
  private const val TAG = "Speech-WakeupEngine"

  private var initWakeupSuccess = false
  /**
   * True from engine creation until destroy(), so destroy() only touches mEngine when an instance
   * exists and runs at most once per instance.
   */
  private var engineCreated = false
  private lateinit var mEngine: AIWakeupEngine

  private var onWakeupListener: OnWakeupListener? = null

  // If oneshot asr enabled, you should set an OnAsrResultListener instance
  // to receive asr result and semantic
  private var onAsrResultListener: OnAsrResultListener? = null

  private val wakeupWords = arrayOf(
    "ni hao xiao yun", "xiao yun ni hao"
  )

  private val wakeupWordsThreshold = arrayOf(
    "0.068", "0.068"
  )

  override fun init(context: Context, wakeupWordSettings: List<WakeupSettings>?): Boolean {
    // A successful earlier init is kept as it is; otherwise destroy() drops any engine from a
    // previous call whose onInit never reported success.
    if (initWakeupSuccess) return initWakeupSuccess
    destroy()

    val engine = AIWakeupEngine.createInstance()

    mEngine = engine
    engineCreated = true

    val command = arrayOf("zeng da yin liang", "jian xiao yin liang", "sheng yin da yi dian",
      "sheng yin xiao yi dian", "shang yi shou", "xia yi shou", "zan ting bo fang", "ji xv bo fang", "fang da di tu",
      "suo xiao di tu", "che tou chao shang", "gao su you xian", "duo bi yong du",
      "shang yi ge", "xia yi ge", "tui chu yin yue", "bai tian mo shi", "ye jian mo shi", "ji xv dao hang",
      "tui chu dao hang", "da kai lu kuang", "guan bi lu kuang")
    // Paired with command by index, so both arrays must keep the same length and order (22 entries
    // each, one per phrase of Constant.WORD_TO_SEMANTEME).
    val commandThreshold = arrayOf("0.09", "0.12", "0.09", "0.07", "0.38", "0.25", "0.105", "0.235", "0.16", "0.09", "0.1", "0.1", "0.1",
      "0.1", "0.1", "0.1", "0.1", "0.1", "0.1", "0.1", "0.1", "0.1")

    // Command words are always registered; the wakeup words come from the settings if given
    if (wakeupWordSettings == null) {
      // With no settings the list holds the 22 commands plus the two built-in words, giving 24
      // words with 24 thresholds at matching indices.
      engine.setWakeupWord(command + wakeupWords, commandThreshold + wakeupWordsThreshold)
    } else {
      val wakeups = mutableListOf<String>()
      val wakeupsThreshold = mutableListOf<String>()
      for (wakeupWordSetting in wakeupWordSettings) {
        wakeups.add(wakeupWordSetting.wakeupWord)
        wakeupsThreshold.add(wakeupWordSetting.threshold.toString())
      }
      mEngine.setWakeupWord(command + wakeups, commandThreshold + wakeupsThreshold)
    }

    mEngine.setResBin("wakeup.bin")
    // Audio data is fed manually through write()
    mEngine.setUseCustomFeed(true)
    engine.init(object : AIWakeupListener {
      override fun onOneshot(words: String, buffers: OneshotCache<ByteArray>) {
      }
      override fun onPreWakeup(recordId: String, confidence: Double, wakeupWord: String) {
      }
      override fun onResultDataReceived(buffer: ByteArray, offset: Int, length: Int) {
      }

      override fun onError(error: AIError) {
      }

      override fun onRawDataReceived(buffer: ByteArray, size: Int) {
      }

      override fun onInit(status: Int) {
        Log.d(TAG, "onInit status:$status")
        DiagnosisUtils.write(TAG, "onInit status:$status")
        // The identity check ignores a late onInit from an engine that a later init() has already
        // replaced, so only the current instance can open write() and be started.
        if (status == 0 && engineCreated && mEngine === engine) {
          initWakeupSuccess = true
          mEngine.start()
        }
      }

      override fun onReadyForSpeech() {
        Log.d(TAG, "onReadyForSpeech")
      }

      override fun onWakeup(recordId: String, confidence: Double, wakeupWord: String) {
        Log.d(TAG, "onWakeup with $wakeupWord at @$confidence")
        // Words with an entry in the map are handled as commands, and any word without one is
        // treated as a plain wakeup.
        val semanteme = Constant.WORD_TO_SEMANTEME[wakeupWord]
        if (semanteme == null) {
          // The oneshot flag is true only when the word equals this one literal.
          onWakeupListener?.onWakeup(wakeupWord, "hei xiao hang" == wakeupWord)
          return
        }

        // When the key_text parameter is present it is reported as ASR text with 1 as the second
        // argument, and the semanteme is delivered as the NLU result either way.
        val asr = semanteme.parameters?.get("key_text") as String?
        asr?.apply { onAsrResultListener?.onAsrResult(this, 1) }
        onAsrResultListener?.onNluResult(semanteme)
      }

      override fun onNotOneshot(word: String?) {
      }

      override fun onVprintCutDataReceived(dataType: Int, data: ByteArray?, size: Int) {
      }
    })
    // Returns true before the engine reports its init status, so a failure only shows up as
    // write() continuing to drop data.
    return true
  }

  override fun write(data: ByteArray) {
    if (!initWakeupSuccess) return
    mEngine.feed(data)
  }

  override fun setOnWakeupListener(onWakeupListener: OnWakeupListener) {
    this.onWakeupListener = onWakeupListener
  }
  override fun setOnAsrResultListener(onAsrResultListener: OnAsrResultListener) {
    this.onAsrResultListener = onAsrResultListener
  }

  override fun destroy() {
    if (!engineCreated) return
    // Cleared first so a repeated destroy() returns early; clearing initWakeupSuccess afterwards
    // stops write() from feeding the destroyed engine.
    engineCreated = false
    mEngine.destroy()
    initWakeupSuccess = false
  }

}
