/*
 * Retrofit endpoints for fetching a verification code and placing an order. The leading slash
 * makes each path absolute to the host.
 */
package com.draroren.carassist.bt.net

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.PUT

interface OrderApi {

    @GET("/xiaoyun/api/app/order/vcode/")
    fun fetchVCode(): Call<VCodeResponse>

    @PUT("/xiaoyun/api/app/order/place/?from=android")
    fun placeOrder(): Call<OrderResponse>

}
