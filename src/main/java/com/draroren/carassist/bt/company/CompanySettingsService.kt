/*
 * Retrofit service that fetches a company's settings for a Bluetooth name.
 */
package com.draroren.carassist.bt.company

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface CompanySettingsService {

    @GET("/xiaoyun/api/company/settings/{companyId}/{bluetoothName}/")
    fun obtainCompanySettings(
        @Path("companyId") companyId: Long,
        @Path("bluetoothName") bluetoothName: String): Call<CompanySettingsResponse>

    /**
     * Same endpoint as obtainCompanySettings, but it suspends and returns the parsed body directly
     * instead of a Call to execute or enqueue.
     */
    @GET("/xiaoyun/api/company/settings/{companyId}/{bluetoothName}/")
    suspend fun queryCompanySettings(
        @Path("companyId") companyId: Long,
        @Path("bluetoothName") bluetoothName: String): CompanySettingsResponse
}
