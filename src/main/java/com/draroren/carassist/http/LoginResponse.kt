/*
 * Gson model shared by the login and userInfo replies, whose data is the User, or null when
 * absent.
 */
package com.draroren.carassist.http

import com.google.gson.annotations.SerializedName
import com.draroren.carassist.bt.common.http.BaseResponse
import com.draroren.carassist.bt.common.user.User

class LoginResponse: BaseResponse() {
    @SerializedName("data")
    var data: User? = null
}
