/*
 * Callbacks from a recognizer. Only onAsrResult and onNluResult lack default bodies, so every
 * implementer must supply those two, while the rest are optional.
 */
package com.draroren.carassist.bt.voice.asr

import com.draroren.carassist.bt.voice.Semanteme

interface OnAsrResultListener {
    fun onAsrReady() {}
    fun onAsrEnd() {}
    fun onAsrExit(request: Int) {}
    fun onAsrNoSound() {}
    fun onAsrMiddleResult(asr: String) {}
    fun onAsrError(error: Int) {}
    fun onSpeechBegin() {}
    fun onAsrResult(result: String, request: Int)
    fun onNluResult(result: Semanteme)
}
