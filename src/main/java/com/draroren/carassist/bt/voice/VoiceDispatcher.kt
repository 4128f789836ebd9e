/*
 * Takes a text string and an Android Context, and reports its outcome through ResultListener.
 */
package com.draroren.carassist.bt.voice

import android.content.Context

interface VoiceDispatcher {
    fun dispatch(context: Context, resultListener: ResultListener, text: String)
}
