/*
 * Factory contract whose produce call hands out an Asrable recognizer.
 */
package com.draroren.carassist.bt.voice.asr

interface AsrProvider {
    fun produce():Asrable
}
