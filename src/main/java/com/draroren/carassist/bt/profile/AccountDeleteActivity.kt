/*
 * Collects an account, an image captcha and a password, then asks the server to delete the
 * account. Each field's text watcher re-evaluates the delete button. The account watcher also
 * enables the captcha view, which acts as the "get captcha" control. Tapping the captcha view
 * fetches a Base64 image through HttpService.oldCaptcha and paints it as that view's background.
 * Tapping delete sends an AccountRemoveRequest built from all three fields. If the server returns
 * code 0, the activity returns RESULT_OK and closes; otherwise the server's desc is shown in a
 * dialog. The service is created in onCreate, and every request goes through it.
 */
package com.draroren.carassist.bt.profile

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.draroren.carassist.bt.common.CommonDialog
import com.draroren.carassist.bt.common.http.BaseResponse
import com.draroren.carassist.bt.common.http.RetrofitManager
import com.draroren.carassist.bt.common.user.AccountRemoveRequest
import com.draroren.carassist.http.CaptchaResponse
import com.draroren.carassist.http.HttpService
import com.draroren.common.widget.LoadingDialogFragment as LoadingDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountDeleteActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Cancelled in onDestroy, so a running countdown does not outlive the activity.
     */
    private var timer: CountDownTimer? = null
    private val countDownFormat = "%02d秒后重试"
    private var deleteButton: Button? = null
    /**
     * This view serves two roles: tapping it requests a captcha, and the returned image is drawn
     * on its background.
     */
    public var captchaTextView: TextView? = null
    private var accountEditText: EditText? = null
    private var captchaEditText: EditText? = null
    private var passwordEditText: EditText? = null

    /**
     * Stays null until onCreate. Calls go through ?., so with no service the request is skipped
     * silently.
     */
    private var service: HttpService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_delete)

        val toolbar = findViewById<Toolbar>(R.id.my_toolbar).apply {
            title = ""
            setSupportActionBar(this)
            setNavigationOnClickListener { finish() }
        }

        service = RetrofitManager.createService(RetrofitManager.URL, HttpService::class.java)
        accountEditText = findViewById<EditText>(R.id.et_account).apply {
            this?.addTextChangedListener(object :TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    checkCanDelete()
                    // Clearing the account field disables the captcha request again; typing any
                    // character re-enables it.
                    captchaTextView?.isEnabled = accountEditText?.text.toString().isNotEmpty()
                }
            })
        }
        captchaEditText = findViewById<EditText>(R.id.et_captcha).apply {

            this?.addTextChangedListener(object :TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    checkCanDelete()
                }
            })
        }
        passwordEditText = findViewById<EditText>(R.id.et_password).apply {

            this?.addTextChangedListener(object :TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    checkCanDelete()
                }
            })
        }
        captchaTextView = findViewById<TextView>(R.id.tv_get_captcha)

        deleteButton = findViewById<Button>(R.id.btn_account_delete)
    }

    private fun checkCanDelete() {
        // The password is not part of this check. For example, account "a", captcha "x" and an
        // empty password enables the button. If a field reference were null, toString() would
        // yield "null", which counts as non-empty.
        deleteButton?.isEnabled = accountEditText?.text.toString().isNotEmpty() && captchaEditText?.text.toString().isNotEmpty()
    }

    /**
     * The phone argument is the raw account text, passed without trimming or validation.
     */
    private fun verificationCaptcha(phone: String) {
        // Shown before enqueueing and dismissed in both callbacks.
        val loadingDialog = LoadingDialog.show(this)
        service?.oldCaptcha(phone)?.enqueue(object : Callback<CaptchaResponse> {
            override fun onFailure(call: Call<CaptchaResponse>, t: Throwable) {
                loadingDialog.dismiss()
                Toast.makeText(this@AccountDeleteActivity, "未知错误${t.localizedMessage}", Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<CaptchaResponse>, response: Response<CaptchaResponse>) {
                loadingDialog.dismiss()
                if (response.isSuccessful) {
                    val body = response.body()
                    when (body?.code) {
                        0 -> {
                            // Skip the fixed-length prefix in front of the Base64 image data
                            val captcha = body?.data?.captcha?.substring(22)
                            // Base64.DEFAULT decoding of the remaining string; the result feeds
                            // straight into BitmapFactory.
                            val bytes = Base64.decode(captcha, Base64.DEFAULT)
                            val bitmap: Bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                            val drawable = BitmapDrawable(resources, bitmap)
                            // The text is cleared so the image is not covered. The view stays
                            // tappable, so another tap fetches a fresh captcha.
                            captchaTextView?.background = drawable
                            captchaTextView?.text = ""
                        }
                        else -> {
                            Toast.makeText(this@AccountDeleteActivity, "服务器返回错误${body?.code}，请稍后再试", Toast.LENGTH_LONG).show()
                        }
                    }
                } else {
                    Toast.makeText(this@AccountDeleteActivity, "HTTP请求错误${response.code()}", Toast.LENGTH_LONG).show()
                }
            }
        })
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // Uses whatever is currently in the account field as the phone number.
            R.id.tv_get_captcha -> verificationCaptcha(accountEditText?.text.toString())

            R.id.btn_account_delete -> {
                val loadingDialog = LoadingDialog.show(this)
                // Sends the three field values exactly as typed, and the password may be empty, as
                // noted for checkCanDelete.
                service?.delete(AccountRemoveRequest(accountEditText?.text.toString(), captchaEditText?.text.toString(), passwordEditText?.text.toString()))?.enqueue(object : Callback<BaseResponse> {
                    override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                        loadingDialog.dismiss()
                        if (response.isSuccessful) {
                            val body = response.body()
                            when (body?.code) {
                                0 -> {
                                    // RESULT_OK tells the launching screen that deletion succeeded
                                    // before this one closes.
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                                else -> {
                                    // Falls back to "未知错误" when the body or its desc is null; the
                                    // message is shown in a CommonDialog instead of a toast.
                                    val desc = body?.desc ?: "未知错误"
                                    CommonDialog.show(supportFragmentManager, "提示", desc)
                                }
                            }
                        } else {
                            // Non-2xx statuses only report the status code; the form stays as it
                            // was so the user can retry.
                            Toast.makeText(this@AccountDeleteActivity, "HTTP请求错误${response.code()}", Toast.LENGTH_LONG).show()
                        }
                    }

                    // Transport or conversion failures dismiss the loading dialog and show the
                    // exception message.
                    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                        loadingDialog.dismiss()
                        Toast.makeText(this@AccountDeleteActivity, "未知错误${t.localizedMessage}", Toast.LENGTH_LONG).show()

                    }
                })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Null-safe, so this does nothing when no timer was ever created.
        timer?.cancel()
    }
}
