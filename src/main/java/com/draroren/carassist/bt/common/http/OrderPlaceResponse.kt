/*
 * Adds a nullable order payload under "data" to BaseResponse.
 */
package com.draroren.carassist.bt.common.http

import com.google.gson.annotations.SerializedName

class OrderPlaceResponse : BaseResponse() {
    @SerializedName("data")
    var data: Order? = null
}
