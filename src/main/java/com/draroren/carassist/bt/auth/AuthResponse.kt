/*
 * Reply to an authorization request. BaseResponse supplies the shared fields, and data holds the
 * company id, company name and status.
 */
package com.draroren.carassist.bt.auth

import com.google.gson.annotations.SerializedName
import com.draroren.carassist.bt.common.http.BaseResponse

class AuthResponse : BaseResponse() {

    /**
     * The private setter means only this class or Gson can fill it.
     */
    @SerializedName("data")
    var data: Data? = null
        private set

    data class Data(
        @SerializedName("company_id")
        var companyId: Long?,
        @SerializedName("company_name")
        var companyName: String?,
        @SerializedName("status")
        var status: Int
    )
}
