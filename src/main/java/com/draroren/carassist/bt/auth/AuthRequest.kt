/*
 * Body of a device authorization request, sent as JSON. Gson writes each property under its
 * snake_case key, and the location fields default to null when the caller has no location to
 * report.
 */
package com.draroren.carassist.bt.auth

import com.google.gson.annotations.SerializedName

/**
 * Only companyId and deviceSerialNumber must be non-null. deviceName may be null.
 */
data class AuthRequest(
    @SerializedName("company_id")
    var companyId: Long,
    @SerializedName("device_name")
    var deviceName: String?,
    @SerializedName("device_serial_number")
    var deviceSerialNumber: String,
    // 经度
    @SerializedName("longitude")
    var longitude: Double? = null,
    // 纬度
    @SerializedName("latitude")
    var latitude: Double? = null,
    // 国家
    @SerializedName("country")
    var country: String? = null,
    // 省份
    @SerializedName("province")
    var province: String? = null,
    // 城市
    @SerializedName("city")
    var city: String? = null,
    // 城市编码
    @SerializedName("city_code")
    var cityCode: Int? = null,
    // 区县
    @SerializedName("district")
    var district: String? = null
)
