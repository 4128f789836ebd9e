/*
 * Retrofit API that posts an AuthRequest to the same endpoint in two ways: as a Call that the
 * caller executes or enqueues, or as a suspend function that returns the parsed AuthResponse.
 */
package com.draroren.carassist.bt.auth

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthService {

    // 授权
    @POST("/xiaoyun/api/app/device/auth/")
    fun auth(@Body request: AuthRequest): Call<AuthResponse>

    // 授权
    @POST("/xiaoyun/api/app/device/auth/")
    suspend fun authBluetoothDevice(@Body request: AuthRequest): AuthResponse
}
