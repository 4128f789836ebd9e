/*
 * Gson model of the order nested in OrderPlaceResponse; snake_case JSON keys map to camelCase
 * properties.
 */
package com.draroren.carassist.bt.common.http

import com.google.gson.annotations.SerializedName

data class Order(
    @SerializedName("id") val id: Long,
    @SerializedName("serial_number") val serialNumber: String,
    @SerializedName("create_time") val createTime: Long,
    @SerializedName("amount") val amount: Int,
    @SerializedName("status") val status: Int,
    @SerializedName("order_info") val orderInfo: String
)
