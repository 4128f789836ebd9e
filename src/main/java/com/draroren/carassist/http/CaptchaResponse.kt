/*
 * Gson model of a captcha reply, where data stays null unless the server sends it.
 */
package com.draroren.carassist.http

import com.google.gson.annotations.SerializedName
import com.draroren.carassist.bt.common.http.BaseResponse

class CaptchaResponse: BaseResponse() {
    @SerializedName("data")
    var data: Data? = null

    data class Data(
        @SerializedName("captcha")
        val captcha: String
    )
}
