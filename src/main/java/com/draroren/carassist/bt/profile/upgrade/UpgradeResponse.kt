/*
 * Response model for the upgrade check. It holds BaseResponse's fields plus a nullable data block
 * that describes the offered version, and Gson parses it from the server reply.
 */
package com.draroren.carassist.bt.profile.upgrade

import com.google.gson.annotations.SerializedName
import com.draroren.carassist.bt.common.http.BaseResponse

class UpgradeResponse : BaseResponse() {
    /**
     * Null when the reply has no data key. The private setter leaves filling it to Gson, which
     * sets the field by reflection.
     */
    @SerializedName("data")
    var data: Data? = null
        private set

    /**
     * Gson fills these fields directly, so a key missing from the reply leaves a non-null property
     * such as name null, and leaves numbers at 0 and booleans false.
     */
    data class Data(
        @SerializedName("id")
        val id: Int,
        @SerializedName("name")
        val name: String,
        @SerializedName("platform")
        val platform: String,
        @SerializedName("channel")
        val channel: String,
        @SerializedName("status")
        val status: String,
        @SerializedName("desc")
        val desc: String?,
        @SerializedName("gray")
        val gray: Double,
        @SerializedName("url")
        val url: String?,
        @SerializedName("md5")
        val md5: String?,
        @SerializedName("application_id")
        val applicationId: String,
        @SerializedName("version_name")
        val versionName: String?,
        @SerializedName("version_code")
        val versionCode: Int,
        @SerializedName("force_update")
        val forceUpdate: Boolean,
        @SerializedName("apk_data")
        val apkData: ApkData?
    )

    /**
     * Per-store download links. Any of them may be null, and unlike Data's fields they can be
     * reassigned after parsing.
     */
    data class ApkData(
        @SerializedName("apk_url")
        var apkUrl: String?,
        @SerializedName("mi_url")
        var miUrl: String?,
        @SerializedName("huawei_url")
        var huaweiUrl: String?,
        @SerializedName("oppo_url")
        var oppoUrl: String?,
        @SerializedName("vivo_url")
        var vivoUrl: String?
    )
}
