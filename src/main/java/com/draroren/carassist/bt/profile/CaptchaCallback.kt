/*
 * Handles the captcha request result for AccountDeleteActivity. The waiting dialog is dismissed
 * first on every outcome. A code 0 response then has its Base64 image decoded into a bitmap and
 * shown as the captcha view's background. Server errors, HTTP errors and transport failures each
 * get a toast.
 */
package com.draroren.carassist.bt.profile

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.draroren.carassist.api.CaptchaResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CaptchaCallback(
    val dialog: DialogFragment,
    private val activity: AccountDeleteActivity
) : Callback<CaptchaResponse> {
    override fun onResponse(call: Call<CaptchaResponse>, response: Response<CaptchaResponse>) {
        dialog.dismiss()
        if (response.isSuccessful) {
            val resp = response.body()
            val code = resp?.code
            if (code == 0) {
                val image = resp?.data?.image
                // Skip the 22-character data URI prefix before the Base64 payload
                val dataBytes = Base64.decode(image?.substring(22), Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(dataBytes, 0, dataBytes.size)

                val background = BitmapDrawable(activity.resources, bitmap)
                activity.captchaView?.background = background
                // Text is cleared so only the image shows in the view.
                activity.captchaView?.text = ""
            } else {
                Toast.makeText(
                    activity,
                    "服务器返回错误" + code + "，请稍后再试",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            Toast.makeText(activity, "HTTP请求错误" + response.code(), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Retrofit calls this when no HTTP response was obtained, such as on a network error, so only
     * the exception message is shown.
     */
    override fun onFailure(call: Call<CaptchaResponse>, t: Throwable) {
        dialog.dismiss()
        Toast.makeText(activity, "未知错误" + t.localizedMessage, Toast.LENGTH_LONG).show()
    }
}
