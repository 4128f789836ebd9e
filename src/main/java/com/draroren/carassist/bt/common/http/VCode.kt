/*
 * Gson model pairing a nullable code string with a nullable URL.
 */
package com.draroren.carassist.bt.common.http

import com.google.gson.annotations.SerializedName

data class VCode(

    @SerializedName("code")
    val code: String?,

    @SerializedName("url")
    val url: String?
)
