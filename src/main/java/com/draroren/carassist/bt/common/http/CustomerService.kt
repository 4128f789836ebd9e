/*
 * Declares one Retrofit POST that sends a prebuilt body, such as RetrofitManager's multipart body,
 * to the diagnosis endpoint.
 */
package com.draroren.carassist.bt.common.http

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface CustomerService {

    @POST("${RetrofitManager.Deploy_Path}/api/app/diagnosis/")
    fun uploadDiagnosis(@Body body: RequestBody): Call<BaseResponse>

}
