/*
 * Gson model of a reward payload: counts, image URLs, optional contact and watch-record lists, a
 * watch duration and a nested VCode.
 */
package com.draroren.carassist.bt.common.http

import com.google.gson.annotations.SerializedName

data class Reward(

    @SerializedName("need_count")
    val needCount: Int,

    @SerializedName("count")
    val count: Int,

    @SerializedName("no_reward_img_url")
    val tipsImgUrl: String?,

    @SerializedName("reward_img_url")
    val rewardImgUrl: String?,

    @SerializedName("contact_data")
    val contactData: ArrayList<ContactData>?,

    @SerializedName("watch_records")
    val watchRecords: ArrayList<WatchRecord>?,

    @SerializedName("watch_duration")
    val watchDuration: Int,

    @SerializedName("v_data")
    val code: VCode
)
