package com.draroren.carassist.bt.common.user

import com.google.gson.annotations.SerializedName

/**
 * 注销请求
 */
data class AccountRemoveRequest(

    @SerializedName("account")
    var account: String,

    @SerializedName("captcha")
    var captcha: String,

    @SerializedName("password")
    var password: String
)
