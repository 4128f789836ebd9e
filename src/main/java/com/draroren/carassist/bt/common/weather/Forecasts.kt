package com.draroren.carassist.bt.common.weather

import com.google.gson.annotations.SerializedName

/**
 * One day's forecast: day and night temperatures as text with a unit sign (e.g. "23℃") and the
 * day and night weather codes.
 */
data class Forecasts(
    @SerializedName("temp_d")
    var tempD: String,
    @SerializedName("temp_n")
    var tempN: String,
    @SerializedName("number_d")
    var numberD: String,
    @SerializedName("number_n")
    var numberN: String
)
