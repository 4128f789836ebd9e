/*
 * Response whose JSON "data" object is parsed into settings, left null when absent.
 */
package com.draroren.carassist.bt.company

import com.google.gson.annotations.SerializedName
import com.draroren.carassist.bt.common.http.BaseResponse

class CompanySettingsResponse : BaseResponse() {
    @SerializedName("data")
    var settings: CompanySettings? = null
}
