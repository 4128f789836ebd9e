/*
 * Declares, for Retrofit, the account server's endpoints under /xiaoyun/api. Methods returning
 * Call are only prepared by a call; a caller must still execute or enqueue them. The suspend
 * methods return the parsed body directly and must run inside a coroutine. The real-name check
 * runs in this order: queryCaptcha, then verification with a type, then realName with the SMS
 * code.
 */
package com.draroren.carassist.http

import com.draroren.carassist.bt.common.http.BaseResponse
import com.draroren.carassist.bt.common.user.AccountRemoveRequest
import com.draroren.carassist.bt.common.user.User
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface HttpService {
    /**
     * Account, password and captcha are sent as URL query parameters of a PUT, not in a request
     * body.
     */
    @PUT("/xiaoyun/api/user/app/sign/")
    fun login(@Query("account") account: String, @Query("password") password: String, @Query("captcha") captcha: String): Call<LoginResponse>

    @GET("/xiaoyun/api/user/logout/")
    fun logout(): Call<BaseResponse>

    @GET("/xiaoyun/api/user/info/")
    fun userInfo(): Call<LoginResponse>

    /**
     * This uses the same path as oldCaptcha but sends a PUT instead of a GET.
     */
    @PUT("/xiaoyun/api/user/captcha/{phone}/")
    fun captcha(@Path("phone") phone: String): Call<CaptchaResponse>

    @GET("/xiaoyun/api/user/captcha/{phone}/")
    fun oldCaptcha(@Path("phone") phone: String): Call<CaptchaResponse>

    @POST("/xiaoyun/api/user/account/status/")
    fun checkAccount(@Body user: User): Call<BaseResponse>

    /**
     * This shares its path with the suspend verification overload below, which adds the type query
     * parameter.
     */
    @GET("/xiaoyun/api/user/verification/{phone}/{captcha}/")
    fun verification(@Path("phone") phone: String, @Path("captcha") captcha: String): Call<BaseResponse>

    @POST("/xiaoyun/api/user/delete/")
    fun delete(@Body request: AccountRemoveRequest): Call<BaseResponse>

    @GET("/xiaoyun/api/app/qq/music/")
    fun qqMusic(): Call<QQMusicSettingsResponse>
    /**
     * Being a suspend function that returns the body, this throws on a non-2xx response instead of
     * returning a Call.
     */
    @GET("/xiaoyun/api/user/devices/{account}/")
    suspend fun queryBondDevices(@Path("account") account: String): DevicesResponse
    @POST("/xiaoyun/api/user/password/device/reset/")
    fun resetPassword(@Body request: DeviceResetPasswordRequest): Call<BaseResponse>

    /**
     * Image captcha for the real-name check; type 1 is the real-name check.
     */
    @GET("/xiaoyun/api/user/real/captcha/{phone}/")
    suspend fun queryCaptcha(@Path("phone") phone: String, @Query("type") type: Int): CaptchaResponse

    /**
     * Sends the SMS code once the image captcha is right; type 1 is the real-name check.
     */
    @GET("/xiaoyun/api/user/verification/{phone}/{captcha}/")
    suspend fun verification(@Path("phone") phone: String, @Path("captcha") captcha: String, @Query("type") type: Int): BaseResponse

    /**
     * Checks the SMS code and marks the account's phone number as verified.
     */
    @PUT("/xiaoyun/api/user/real/name/{account}/{sms}/")
    suspend fun realName(@Path("account") account: String, @Path("sms") sms: String): BaseResponse

}
