/*
 * Receives recognition events; only onCommand and onAsrResult must be implemented, and the other
 * events default to doing nothing.
 */
package com.draroren.carassist.bt.voice.command

import com.draroren.carassist.bt.voice.Semanteme

interface RecognitionCallback {

    /**
     * Empty defaults let an implementer override only the events it handles.
     */
    fun onStart() {
        // UNSUPPORTED
    }

    fun onText(asr: String) {
        // UNSUPPORTED
    }

    fun onProgress(progress: Int) {
        // UNSUPPORTED
    }

    /**当识别成功拿到结果时回调*/
    fun onCommand(command: Semanteme)

    /**当拿到识别结果时回调*/
    fun onAsrResult(asr: String, confidence: Int)

    /**当识别完成之后回调*/
    fun onStop() {
        // UNSUPPORTED


    }

    /**当识别过程中失败时回调*/
    fun onError(error: Int) {
        // UNSUPPORTED
    }

    /**当识别取消时回调*/
    fun onCancel() {
        // UNSUPPORTED
    }

    /**当识别完结果时回调*/
    fun onFinish() {
        // UNSUPPORTED
    }
}
