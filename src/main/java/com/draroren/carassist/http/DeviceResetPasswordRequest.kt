/*
 * Gson request body for resetPassword, which sends one account, its device serial numbers, a
 * captcha and the new password.
 */
package com.draroren.carassist.http

import com.google.gson.annotations.SerializedName

data class DeviceResetPasswordRequest(
    @SerializedName("account")
    val account: String,
    @SerializedName("serial_numbers")
    val serialNumbers: List<String>,
    @SerializedName("captcha")
    val captcha: String,
    @SerializedName("new_password")
    val newPassword: String
)
