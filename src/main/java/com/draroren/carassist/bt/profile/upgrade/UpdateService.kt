/*
 * Retrofit API that posts an UpgradeRequest body to the upgrade endpoint and returns a Call of
 * UpgradeResponse.
 */
package com.draroren.carassist.bt.profile.upgrade

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface UpdateService {

    @POST("/xiaoyun/api/version/upgrade/")
    fun check(
        @Body upgradeRequest: UpgradeRequest
    ): Call<UpgradeResponse>
}
