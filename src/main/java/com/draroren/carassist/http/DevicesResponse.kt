/*
 * Gson model of the queryBondDevices reply, holding the account's activated devices.
 */
package com.draroren.carassist.http

import com.evrirex.BracketEntity
import com.google.gson.annotations.SerializedName
import com.draroren.carassist.bt.common.http.BaseResponse

class DevicesResponse: BaseResponse() {
    @SerializedName("data")
    var data: Data? = null

    /**
     * With no SerializedName, Gson matches the JSON key "activatedDevices" by field name.
     */
    data class Data(
        var activatedDevices: List<BracketEntity>
    )
}
