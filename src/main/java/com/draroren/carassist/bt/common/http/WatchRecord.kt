/*
 * Gson model of one watch record: a channel name and an insert time.
 */
package com.draroren.carassist.bt.common.http

import com.google.gson.annotations.SerializedName

data class WatchRecord(

    @SerializedName("channel")
    var channel: String,

    @SerializedName("insert_time")
    var insertTime: Long,
)
