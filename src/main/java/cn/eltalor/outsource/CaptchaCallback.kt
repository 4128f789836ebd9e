/*
 * Turns a captcha reply into either an image on the login screen or a toast. Retrofit calls
 * onFailure for transport errors and onResponse otherwise, and only an HTTP success whose body
 * code is 0 reaches the decoding path.
 */
package cn.eltalor.outsource

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.draroren.carassist.http.CaptchaResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Puts the server's captcha image on LoginActivity.getCaptchaTextView, dismissing the loading
 * dialog on every outcome.
 */
class CaptchaCallback(private val dialog: DialogFragment, private val activity: LoginActivity) : Callback<CaptchaResponse> {
    override fun onFailure(call: Call<CaptchaResponse>, t: Throwable) {
        dialog.dismiss()
        Toast.makeText(activity, "未知错误"+t.localizedMessage, Toast.LENGTH_LONG).show()
    }
    override fun onResponse(call: Call<CaptchaResponse>, response: Response<CaptchaResponse>) {
        dialog.dismiss()
        if (response.isSuccessful) {
            val body = response.body()
            val code = body?.code
            // A null body also falls to the else branch, because code is then null rather than 0.
            if (code == 0) {
                // 去掉 data URI 前缀后解码图片
                val bytes = Base64.decode(body?.data?.captcha?.substring(22), Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                val drawable = BitmapDrawable(activity.resources, bitmap)
                activity.getCaptchaTextView?.background = drawable
                // Clearing the text leaves only the decoded image visible in the view.
                activity.getCaptchaTextView?.text = ""
            } else {
                Toast.makeText(activity, "服务器返回错误${code}，请稍后再试", Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(activity, "HTTP请求错误${response.code()}", Toast.LENGTH_LONG).show()
        }
    }
}
