/*
 * Retrofit interface for the account endpoints: login, profile lookup, account deletion, sending
 * and checking a captcha, password reset, and the QQ music version lookup. Each method only builds
 * a Call, and nothing is sent until the caller runs execute or enqueue on it. The paths begin with
 * a slash, so Retrofit resolves them against the base URL's host.
 */
package com.draroren.carassist.api

import com.draroren.carassist.bt.net.BaseResponse
import com.draroren.carassist.bt.common.user.AccountRemoveRequest
import com.draroren.carassist.bt.common.user.User
import com.draroren.carassist.http.CaptchaResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface UserService{
    /**
     * 登录
     */
    @POST("/xiaoyun/api/user/login/")
    fun login(@Body user: User): Call<UserResponse>

    /**
     * 获取QQ音乐版本信息
     */
    @GET("/xiaoyun/api/app/qq/music/")
    fun getQqMusicInfo(): Call<QqMusicResponse>

    /**
     * 获取用户信息
     */
    @GET("/xiaoyun/api/user/info/")
    fun getUserInfo(): Call<UserResponse>

    /**
     * 删除账号
     */
    @POST("/xiaoyun/api/user/delete/")
    fun deleteUser(@Body request: AccountRemoveRequest): Call<BaseResponse>

    /**
     * 向用户发送验证码
     */
    @GET("/xiaoyun/api/user/captcha/{phone}/")
    fun requestCaptcha(@Path("phone") phone: String): Call<CaptchaResponse>

    /**
     * 验证验证码是否正确
     */
    @GET("/xiaoyun/api/user/verification/{phone}/{captcha}/")
    fun verifyCaptcha(@Path("phone") phone: String, @Path("captcha") captcha: String): Call<BaseResponse>

    /**
     * 重置密码
     */
    @POST("/xiaoyun/api/user/password/reset/")
    fun resetPassword(@Body user: User): Call<BaseResponse>
}
