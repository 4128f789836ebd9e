/*
 * Spots command phrases and wake words in raw audio with a keyword engine. loadContacts builds the
 * engine with the phrases and their thresholds. The init callback then sets initAsrSuccess, which
 * gates feedAudio and start. A detected word found in CommandTable goes to the RecognitionCallback
 * as text and command, and any other word goes to the ResultCallback. Callbacks that are not set
 * are skipped.
 */
package com.draroren.carassist.bt.voice.asr

import android.content.Context
import android.util.Log
import com.draroren.carassist.bt.company.WakeupSetting
import com.draroren.carassist.bt.voice.command.CommandTable
import com.draroren.carassist.bt.voice.command.RecognitionCallback
import com.draroren.carassist.bt.voice.recognition.ResultCallback
import com.draroren.carassist.bt.voice.recognition.VoiceRecognizer

private const val TAG = "Speech-WakeupEngine"

object  WakeupEngine : VoiceRecognizer {
    private var wakeupListener: ResultCallback? = null
    private var initAsrSuccess = false
    /**
     * Only loadContacts assigns this; feedAudio and start reach it only once initAsrSuccess is
     * set, which comes after that assignment.
     */
    private lateinit var mEngine: com.quavador.c.a.c_2 // quavaDor
    private var asrResultListener: RecognitionCallback? = null

    private class WakeupListener : com.quavador.c.b.c_2 {
        override fun a(status: Int) {//唤醒初始化
            Log.d(TAG, "onInit status:$status")
            // Only status 0 marks the engine ready and calls c() on it; with any other status,
            // audio keeps being dropped.
            if (status == 0) {
                WakeupEngine.initAsrSuccess = true
                WakeupEngine.mEngine.c()
            }
        }

        override fun a() {
            Log.d(TAG, "onReadyForSpeech")
        }

        override fun a(recordId: String, confidence: Double, wakeupWord: String) {
            Log.d(TAG, "onWakeup with $wakeupWord at @$confidence")
            // Words in CommandTable become commands; any other word is a wake word, flagged true
            // only for "hei xiao hang".
            val command = CommandTable.commands[wakeupWord]
            if (command == null) {
                WakeupEngine.wakeupListener?.onResult(wakeupWord, "hei xiao hang" == wakeupWord)
            } else {
                // A key_text parameter is also sent as a recognition result with 1, before the
                // command itself.
                val text = command.parameters?.get("key_text") as String?
                if (text != null) {
                    WakeupEngine.asrResultListener?.onAsrResult(text, 1)
                }
                WakeupEngine.asrResultListener?.onCommand(command)
            }
        }

        override fun a(error: com.quavador.a_2?) {

        }

        override fun a(data: ByteArray?, size: Int) {
        }

        override fun b(data: ByteArray?, size: Int) {
        }
    }

    /**
     * Default wake words, with thresholds matched to them by index; they are used only when
     * contacts is null.
     */
    private val keywords = arrayOf("ni hao xiao yun", "xiao yun ni hao")
    private val thresh = arrayOf("0.068", "0.068")

    /**
     * Returns true at once when the engine is already ready; otherwise it returns after setup,
     * without waiting for the init callback. The 13 command phrases always come first. Given
     * contacts replace the two defaults, each adding its wakeupWord and its threshold as a string.
     * Two contacts give 15 keywords and 15 thresholds, and an empty list gives only the 13.
     */
    override fun loadContacts(context: Context, contacts: List<WakeupSetting>?): Boolean {
        if (initAsrSuccess) {
            return initAsrSuccess
        }
        mEngine = com.quavador.c.a.c_2.a()
        val kws =
                arrayOf("zeng da yin liang",
                        "jian xiao yin liang",
                        "sheng yin da yi dian",
                        "sheng yin xiao yi dian",
                        "shang yi shou",
                        "xia yi shou",
                        "zan ting bo fang",
                        "ji xv bo fang",
                        "fang da di tu",
                        "suo xiao di tu",
                        "che tou chao shang",
                        "gao su you xian",
                        "duo bi yong du")
        val ts =
                arrayOf("0.09",
                        "0.12",
                        "0.09",
                        "0.07",
                        "0.38",
                        "0.25",
                        "0.105",
                        "0.235",
                        "0.16",
                        "0.09",
                        "0.1",
                        "0.1",
                        "0.1")
        if (contacts == null) {
            mEngine.a(kws + keywords, ts + thresh)
        } else {
            val keywordList = ArrayList<String>()
            val thresholdList = ArrayList<String>()
            for (contact in contacts) {
                keywordList.add(contact.wakeupWord)
                thresholdList.add(contact.threshold.toString())
            }
            mEngine.a(kws + keywordList,
                    ts + thresholdList)
        }
        mEngine.a("wakeup.bin")
        mEngine.a(true)
        mEngine.a(WakeupEngine.WakeupListener())
        return true
    }

    /**
     * Audio that arrives before the init callback or after start is dropped.
     */
    override fun feedAudio(data: ByteArray) {
        if (!initAsrSuccess) {
            return
        }
        mEngine.a(data)
    }

    override fun setCallback(wakeupListener: ResultCallback) {
        this.wakeupListener = wakeupListener
    }

    override fun setCommand(asrResultListener: RecognitionCallback) {
        this.asrResultListener = asrResultListener
    }

    /**
     * Calls d() once and then clears the flag, so later feedAudio calls are dropped and the next
     * loadContacts builds a new engine.
     */
    override fun start() {
        if (!initAsrSuccess) {
            return
        }
        mEngine.d()
        initAsrSuccess = false
    }
}
