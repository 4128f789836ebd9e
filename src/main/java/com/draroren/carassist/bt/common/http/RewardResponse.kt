/*
 * Wraps a Reward under the data key; stays null if absent.
 */
package com.draroren.carassist.bt.common.http

import com.google.gson.annotations.SerializedName

class RewardResponse : BaseResponse() {
    @SerializedName("data")
    var data: Reward? = null
}
