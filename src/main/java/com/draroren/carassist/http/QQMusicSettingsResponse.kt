/*
 * Gson model of the qqMusic reply, holding a list of QQ Music versions marked invalid and an
 * install URL, both inside a nullable data.
 */
package com.draroren.carassist.http

import com.google.gson.annotations.SerializedName
import com.draroren.carassist.bt.common.http.BaseResponse

class QQMusicSettingsResponse: BaseResponse() {
    @SerializedName("data")
    var data: Data? = null

    data class Data(
        @SerializedName("invalid_qq_music_versions")
        val invalidQQMusicVersions: List<String>,
        @SerializedName("install_url")
        val installUrl: String
    )
}
