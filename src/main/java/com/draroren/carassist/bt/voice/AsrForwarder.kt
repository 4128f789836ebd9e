/*
 * Passes each recognition callback, raw text with its usc value or a parsed command, unchanged to
 * VoiceManager.
 */
package com.draroren.carassist.bt.voice

import com.draroren.carassist.bt.voice.command.RecognitionCallback

internal class AsrForwarder : RecognitionCallback {

    override fun onAsrResult(asr: String, usc: Int) {
        VoiceManager.onAsrResult(asr, usc)
    }

    override fun onCommand(result: Semanteme) {
        VoiceManager.onCommand(result)
    }
}
