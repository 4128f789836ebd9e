/*
 * Declares a Retrofit GET call that fetches one company's settings, putting the numeric company id
 * into the request path.
 */
package com.draroren.carassist.bt.company

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * 主机厂云端配置获取
 */
interface CompanyApi {

    @GET("/xiaoyun/api/company/settings/{companyId}/")
    fun getCompanySettings(@Path("companyId") companyId: Long): Call<CompanySettingsResponse>
}
