/*
 * Gson model for the QQ music info response; data stays null when the JSON has no "data" field, so
 * callers must check it.
 */
package com.draroren.carassist.api

import com.google.gson.annotations.SerializedName
import com.draroren.carassist.bt.net.BaseResponse

class QqMusicResponse : BaseResponse() {
    @SerializedName("data")
    val data: Data? = null

    data class Data(
            @SerializedName("invalid_qq_music_versions")
            val invalidQQMusicVersions: List<String>,
            @SerializedName("install_url")
            val installUrl: String
    )
}
