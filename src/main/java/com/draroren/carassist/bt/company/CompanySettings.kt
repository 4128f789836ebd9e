/*
 * Gson model of company settings: a numeric wake-up style and a list of wake-word entries.
 */
package com.draroren.carassist.bt.company

import com.google.gson.annotations.SerializedName

data class CompanySettings(
    @SerializedName("wakeup_style")
    var wakeupStyle: Int,
    @SerializedName("wakeup_settings")
    val wakeupSettings: List<WakeupSettings>
)
