package com.draroren.carassist.bt.common.user

import com.google.gson.annotations.SerializedName

/**
 * 后台服务器存储用户的信息
 */
data class User(

    @SerializedName("account")
    var account: String,

    /**
     * 验证码.
     */
    @SerializedName("verification")
    var verification: String? = null,

    @SerializedName("id")
    var id: Long? = null,

    @SerializedName("uuid")
    var uuid: String? = null,

    @SerializedName("avatar")
    var avatar: String? = null,

    @SerializedName("nick_name")
    var nickName: String? = null,

    @SerializedName("role")
    var role: String? = null,

    @SerializedName("password")
    var password: String? = null,

    @SerializedName("captcha")
    var captcha: String? = null,

    @SerializedName("token")
    var token: String? = null,

    /**
     * 是否显示广告推荐.
     */
    @SerializedName("show_adv")
    var showAdv: Boolean = true
)
