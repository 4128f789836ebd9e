package com.draroren.carassist.bt.common.weather

import com.google.gson.annotations.SerializedName

/**
 * 天气查询对象
 */
data class WeatherQuery (

    @SerializedName("code")
    var code: String,

    @SerializedName("msg")
    var msg: String,

    @SerializedName("datas")
    var datas: List<Datas>
)
