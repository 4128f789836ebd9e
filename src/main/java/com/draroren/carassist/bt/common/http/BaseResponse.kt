package com.draroren.carassist.bt.common.http

import com.google.gson.annotations.SerializedName

/**
 * Common part of the app server's answers: a business code (0 is success) and its description.
 */
open class BaseResponse {

    @SerializedName("code")
    val code: Int = 0

    @SerializedName("desc")
    val desc: String = ""

}
