/*
 * Gson model of a company, persisted as JSON by CompanySettingsHelper.
 */
package com.draroren.carassist.bt.company

import com.google.gson.annotations.SerializedName

data class Company(
    @SerializedName("id")
    var id: Long,
    @SerializedName("name")
    var name: String
)
