/*
 * Returns the shared SpeechSingleEngineInit object each time an EngineInit is requested.
 */
package com.draroren.carassist.bt.voice.speech

import com.draroren.carassist.bt.voice.EngineInit
import com.draroren.carassist.bt.voice.EngineInitProvider

class SpeechEngineInitFactory: EngineInitProvider {
    override fun produce(): EngineInit {
        return SpeechSingleEngineInit
    }
}
