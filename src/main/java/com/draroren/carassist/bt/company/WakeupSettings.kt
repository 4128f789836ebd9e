/*
 * Gson model of one wake-up word, its optional tip text and a decimal threshold.
 */
package com.draroren.carassist.bt.company

import com.google.gson.annotations.SerializedName

data class WakeupSettings(
    @SerializedName("wakeup_word")
    var wakeupWord: String,
    @SerializedName("wakeup_word_tips")
    var wakeupWordTips: String?,
    @SerializedName("threshold")
    var threshold: Double
)
