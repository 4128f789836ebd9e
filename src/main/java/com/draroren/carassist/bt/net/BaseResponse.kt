/*
 * Common envelope fields that Gson fills from each API response: a status code and a description.
 */
package com.draroren.carassist.bt.net

import com.google.gson.annotations.SerializedName

open class BaseResponse {

    @SerializedName("code")
    val code: Int = 0

    @SerializedName("desc")
    val desc: String = ""

}
