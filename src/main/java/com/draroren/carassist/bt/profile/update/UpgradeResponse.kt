/*
 * Gson model of the check reply, where BaseResponse supplies the code that UpdateProvider tests
 * and data holds the release details.
 */
package com.draroren.carassist.bt.profile.update

import com.google.gson.annotations.SerializedName
import com.draroren.carassist.bt.net.BaseResponse

class UpgradeResponse : BaseResponse() {

    /**
     * Stays null when the reply omits data, which UpdateProvider reports through onError.
     */
    @SerializedName("data")
    var data: Data? = null

    /**
     * Gson fills fields reflectively, so these non-null types can still hold null if a key is
     * missing; only settings_url is declared nullable.
     */
    data class Data(
        @SerializedName("id") val id: Int,
        @SerializedName("name") val name: String,
        @SerializedName("platform") val platform: String,
        @SerializedName("channel") val channel: String,
        @SerializedName("status") val status: String,
        @SerializedName("desc") val desc: String,
        @SerializedName("gray") val gray: Double,
        @SerializedName("url") val url: String,
        @SerializedName("settings_url") val appStoreUrl: String?,
        @SerializedName("md5") val md5: String,
        @SerializedName("application_id") val applicationId: String,
        @SerializedName("version_name") val versionName: String,
        @SerializedName("version_code") val versionCode: Int,
        @SerializedName("force_update") val forceUpdate: Boolean
    )
}
