/*
 * Declares Retrofit endpoints for rewards, reward resources, vcode and placing an order, all under
 * the deploy path and parsed by Gson into typed responses. It also declares a raw streaming
 * download.
 */
package com.draroren.carassist.bt.common.http

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Streaming
import retrofit2.http.Url

interface OrderService {
    @GET("${RetrofitManager.Deploy_Path}/api/app/reward/")
    fun reward(): Call<RewardResponse>

    @GET("${RetrofitManager.Deploy_Path}/api/resource/reward/")
    fun rewardUrl(): Call<RewardUrlResponse>

    @GET("${RetrofitManager.Deploy_Path}/api/app/order/vcode/")
    fun vCode(): Call<VCodeResponse>

    @PUT("${RetrofitManager.Deploy_Path}/api/app/order/place/?from=android")
    fun placeOrder(): Call<OrderPlaceResponse>

    @POST("${RetrofitManager.Deploy_Path}/api/app/advertising/reward/app/")
    fun reportReward(): Call<BaseResponse>

    @GET
    @Streaming
    fun download(@Url url: String): Call<ResponseBody>
}
