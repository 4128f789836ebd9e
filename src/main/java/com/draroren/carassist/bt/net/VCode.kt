/*
 * Verification code payload holding a code string and a URL, both nullable.
 */
package com.draroren.carassist.bt.net

import com.google.gson.annotations.SerializedName

data class VCode(
    @SerializedName("code") val code: String?,
    @SerializedName("url") val url: String?
)
