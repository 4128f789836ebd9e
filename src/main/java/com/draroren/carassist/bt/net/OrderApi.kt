package com.draroren.carassist.bt.net

import e.b.f_2
import e.b.p
import retrofit2.Call

interface OrderApi {

    @f_2(a = "/xiaoyun/api/app/order/vcode/")
    fun fetchVCode(): Call<VCodeResponse>

    @p(a = "/xiaoyun/api/app/order/place/?from=android")
    fun placeOrder(): Call<OrderResponse>

}
