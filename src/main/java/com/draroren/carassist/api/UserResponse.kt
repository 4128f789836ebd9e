/*
 * Gson model that wraps a User under the "data" key; data is null when the response leaves it out.
 */
package com.draroren.carassist.api

import com.google.gson.annotations.SerializedName
import com.draroren.carassist.bt.net.BaseResponse
import com.draroren.carassist.bt.common.user.User

class UserResponse : BaseResponse() {
    @SerializedName("data")
    val data: User? = null

}
