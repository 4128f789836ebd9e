package com.draroren.carassist.bt.common.http

import com.google.gson.annotations.SerializedName

/**
 * A single address sent by the server, e.g. the reward page.
 */
data class UrlData(
    @SerializedName("url")
    val url: String?
)
