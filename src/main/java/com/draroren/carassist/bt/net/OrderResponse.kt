/*
 * Response envelope whose data holds the placed Order, or null when absent.
 */
package com.draroren.carassist.bt.net

import com.google.gson.annotations.SerializedName

class OrderResponse : BaseResponse() {

    @SerializedName("data")
    val data: Order? = null

}
