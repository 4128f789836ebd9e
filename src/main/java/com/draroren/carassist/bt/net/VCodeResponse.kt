/*
 * Response envelope whose data carries the VCode, or null when the server omits it.
 */
package com.draroren.carassist.bt.net

import com.google.gson.annotations.SerializedName

class VCodeResponse : BaseResponse() {

    @SerializedName("data")
    val data: VCode? = null

}
