/*
 * Holds one bracket record that Gson maps from the JSON keys id, freeze, serial_number and
 * active_time.
 */
package com.evrirex

import com.google.gson.annotations.SerializedName

data class BracketEntity(
    @SerializedName("id")
    var id: Int,
    @SerializedName("freeze")
    var freeze: Boolean,
    @SerializedName("serial_number")
    var serialNumber: String,
    @SerializedName("active_time")
    var activeTime: Long
)
