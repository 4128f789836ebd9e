/*
 * Request body for the version check; each annotation sets the snake_case key Gson writes for that
 * property.
 */
package com.draroren.carassist.bt.profile.update

import com.google.gson.annotations.SerializedName

data class UpgradeRequest(
    @SerializedName("application_id") val appId: String,
    @SerializedName("platform") val platform: String,
    @SerializedName("channel") val channel: String,
    @SerializedName("identification_code") val identification: String
)
