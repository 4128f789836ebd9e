/*
 * Request body for the upgrade check. Gson writes each field under the snake_case key named in its
 * SerializedName.
 */
package com.draroren.carassist.bt.profile.upgrade

import com.google.gson.annotations.SerializedName

data class UpgradeRequest(
    @SerializedName("application_id")
    val appId: String,
    @SerializedName("platform")
    val platform: String,
    @SerializedName("channel")
    val channel: String,
    @SerializedName("identification_code")
    val identification: String
)
