/*
 * Retrofit interface that posts the request as the body to the version upgrade path.
 */
package com.draroren.carassist.bt.profile.update

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface UpgradeApi {
    @POST("/xiaoyun/api/version/upgrade/")
    fun checkUpgrade(@Body request: UpgradeRequest): Call<UpgradeResponse>
}
