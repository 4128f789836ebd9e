/*
 * Handles the reply to a login request by mapping the server code in the body to an action.
 * Transport failures and non-2xx HTTP statuses show a toast. On a 2xx reply, code 0 opens the
 * authentication screen, stores the header token and the user data, then finishes the login
 * activity. Other known codes show a specific captcha, verification-code or password message.
 */
package cn.eltalor.outsource

import android.app.ProgressDialog
import android.widget.Toast

import com.draroren.carassist.api.UserResponse
import com.draroren.carassist.bt.net.TokenStore
import com.draroren.carassist.bt.user.UserCache

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginCallback(
    private val dialog: ProgressDialog,
    private val activity: LoginActivity
) : Callback<UserResponse> {
    override fun onFailure(call: Call<UserResponse>, t: Throwable) {
        dialog.dismiss()
        Toast.makeText(activity, "未知错误" + t.localizedMessage, Toast.LENGTH_LONG).show()
    }

    override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
        // Dismissing before any branching closes the dialog on every response, including non-2xx
        // statuses.
        dialog.dismiss()
        if (response.isSuccessful) {
            val body = response.body()
            when (body?.code) {
                0 -> { // 登录成功
                    AuthenticationActivity.launcher.startWithGreeting(activity)
                    // The token is read from the HTTP header named token, not from the body, so a
                    // reply without that header assigns null.
                    TokenStore.token = response.headers()["token"]
                    UserCache.cachedUser = response.body()?.data
                    activity.finish()
                }

                2101 -> { // 图形验证码未获取或已过期
                    Toast.makeText(
                        activity,
                        "未获取图形验证码，或其已过期，请重新获取",
                        Toast.LENGTH_LONG
                    )
                        .show()
                }

                2001 -> { // 图形验证码不正确
                    Toast.makeText(
                        activity,
                        "图形验证码不正确",
                        Toast.LENGTH_LONG
                    )
                        .show()
                }

                2000 -> { // 验证码不正确
                    Toast.makeText(
                        activity,
                        "验证码不正确",
                        Toast.LENGTH_LONG
                    )
                        .show()
                }

                2100 -> { // 验证码已过期
                    Toast.makeText(
                        activity,
                        "验证码已过期，请重新获取",
                        Toast.LENGTH_LONG
                    )
                        .show()
                }

                2200 -> { // 密码不正确
                    Toast.makeText(
                        activity,
                        "用户名或密码不正确",
                        Toast.LENGTH_LONG
                    ).show()
                }

                else -> {
                    Toast.makeText(
                        activity,
                        "服务器返回错误${body?.code}，请稍后再试",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        } else {
            Toast.makeText(activity, "HTTP请求错误${response.code()}", Toast.LENGTH_LONG).show()
        }
    }
}
