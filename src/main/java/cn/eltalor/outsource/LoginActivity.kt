/*
 * Login screen that checks a phone number and password, fetches an image captcha on request, and
 * sends credentials through a Retrofit HttpService. onCreate binds the views, hides the captcha
 * row and the refresh label, creates the service, and builds the agreement text with two clickable
 * spans. onClick sends taps on the captcha label to verification and taps on the login button to
 * login. Both network callbacks pass the captcha payload to showCaptcha. A successful login stores
 * the token through TokenUtil, separately from the user object kept in UserManager, before the
 * main screen opens.
 */
package cn.eltalor.outsource

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Base64
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.draroren.carassist.bt.common.http.RetrofitManager
import com.draroren.carassist.http.CaptchaResponse
import com.draroren.carassist.http.HttpService
import com.draroren.carassist.http.LoginResponse
import com.draroren.common.widget.LoadingDialogFragment
import cn.eltalor.outsource.user.UserAgreementAct
import com.evrirex.common.CommonHelper
import com.draroren.carassist.bt.common.http.TokenUtil
import com.draroren.carassist.bt.common.user.UserManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        /**
         * With CLEAR_TOP and SINGLE_TOP, an instance already in the task gets the intent, and the
         * activities above it are cleared, instead of a second login screen being created.
         */
        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }

    private var verificationView: View? = null
    private var phoneEditText: EditText? = null
    /**
     * This label serves as both the captcha button and the captcha image: showCaptcha sets the
     * decoded bitmap as its background and blanks its text.
     */
    var getCaptchaTextView: TextView? = null
    private var captchaEditText: EditText? = null
    private var passwordEditText: EditText? = null
    private var agreeCheckBox: CheckBox? = null
    private var refreshCaptchaTextView: TextView? = null
    private var service: HttpService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        verificationView = findViewById(R.id.ll_verification)
        // The captcha input row starts hidden. Only a login reply with code 2003 or an
        // unrecognized code reveals it.
        verificationView?.visibility = View.GONE
        getCaptchaTextView = findViewById(R.id.tv_get_verification)
        refreshCaptchaTextView = findViewById(R.id.tv_reverification)
        refreshCaptchaTextView?.visibility = View.GONE
        agreeCheckBox = findViewById(R.id.check_agree)
        phoneEditText = findViewById(R.id.user_login_phone_content)
        captchaEditText = findViewById(R.id.user_login_verification)
        passwordEditText = findViewById(R.id.et_password)

        service = RetrofitManager.createService(RetrofitManager.URL, HttpService::class.java)

        val userDisclaimerAgreement = getString(R.string.user_disclaimer_agreement)
        val userPrivacyAgreement = getString(R.string.user_privacy_agreement)
        // The fixed prefix before the first %s is 19 characters, and the separator between the two
        // names is one character. The span offsets below depend on both. For example, with a
        // 6-character first name, the first span covers 19 to 25, the separator sits at 25, and
        // the second span starts at 26.
        val protocolText = String.format("*账号不存在将自动注册，注册代表您同意%s及%s",userDisclaimerAgreement,userPrivacyAgreement)
        val span = SpannableString(protocolText)
        val color = ContextCompat.getColor(this,R.color.base_colorAccent)
        // Index 0 opens the disclaimer agreement and index 1 the privacy agreement.
        // updateDrawState drops the underline and paints both links in the accent color.
        span.setSpan(object : ClickableSpan(){
            override fun onClick(widget: View) {
                UserAgreementAct.start(this@LoginActivity,0)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = color
            }
        },19,userDisclaimerAgreement.length+19,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(object : ClickableSpan(){
            override fun onClick(widget: View) {
                UserAgreementAct.start(this@LoginActivity,1)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = color
            }
        },20+userDisclaimerAgreement.length,20+userDisclaimerAgreement.length+userPrivacyAgreement.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val agreement = findViewById<TextView>(R.id.txt_agree)!!
        agreement.text = span
        // Without LinkMovementMethod, the ClickableSpans would draw but never receive taps.
        agreement.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The captcha arrives as Base64 text, which is decoded to bytes and then to a bitmap. On
     * success the label text is cleared and the refresh label is shown. Anything that throws, such
     * as malformed Base64, restores the prompt text and hides the refresh label again.
     */
    fun showCaptcha(captcha : String?){
        try{
            val decode = Base64.decode(captcha, Base64.DEFAULT)
            val inputStream = BitmapFactory.decodeByteArray(decode,0,decode.size)
            val bitmapDrawable = BitmapDrawable(resources,inputStream)
            getCaptchaTextView?.background = bitmapDrawable
            getCaptchaTextView?.text = ""
            refreshCaptchaTextView?.visibility = View.VISIBLE
        }catch (e : Exception){
            e.printStackTrace()
            getCaptchaTextView?.text = "获取验证码"
            refreshCaptchaTextView?.visibility = View.GONE
        }
    }

    /**
     * A loading dialog is shown before the captcha request and is dismissed first in either
     * callback, so it closes whatever the outcome.
     */
    private fun verification(phone : String){
        val dialog = LoadingDialogFragment.show(this)
        service?.captcha(phone)
                ?.enqueue(object : Callback<CaptchaResponse> {
                    override fun onFailure(call: Call<CaptchaResponse>, t: Throwable) {
                        dialog.dismiss()
                        Toast.makeText(this@LoginActivity,"未知错误${t.localizedMessage}",Toast.LENGTH_LONG).show()
                    }

                    override fun onResponse(call: Call<CaptchaResponse>, response: Response<CaptchaResponse>) {
                        dialog.dismiss()
                        // isSuccessful covers only HTTP 2xx. The body's own code then separates a
                        // server-side success (0) from a server-side error.
                        if (response.isSuccessful) {
                            val body = response.body()
                            // The first 22 characters of the captcha string are dropped, and only
                            // the rest is decoded. A null captcha or data passes null through to
                            // showCaptcha.
                            if(body?.code == 0)showCaptcha(body.data?.captcha?.substring(22))
                            else {
                                Toast.makeText(this@LoginActivity,"服务器返回错误${body?.code}，请稍后再试",Toast.LENGTH_LONG).show()
                            }
                        }else{
                            Toast.makeText(this@LoginActivity,"HTTP请求错误${response.code()}",Toast.LENGTH_LONG).show()
                        }
                    }
                })
    }

    /**
     * The service takes the password before the captcha, which is the reverse of this method's
     * parameter order.
     */
    private fun login(phone : String,captcha : String,password : String){

        // The progress dialog is indeterminate and cannot be cancelled, so it stays up until one
        // of the callbacks dismisses it.
        val dialog = ProgressDialog.show(this,"正在请求","",true,false)
        service?.login(phone,password,captcha)
                ?.enqueue(object : Callback<LoginResponse> {
                    override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                        dialog.dismiss()
                        Toast.makeText(this@LoginActivity,"未知错误${t.localizedMessage}",Toast.LENGTH_LONG).show()
                    }

                    override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                        dialog.dismiss()
                        if (response.isSuccessful) {
                            val body = response.body()
                            // A null body gives a null code, which falls to the else branch and
                            // shows the generic error text.
                            when(body?.code){
                                0 -> {
                                    val data = body.data
                                    // The token is stored through TokenUtil and then cleared on
                                    // the response object, so the user stored in UserManager
                                    // carries no token.
                                    TokenUtil.setToken(data?.token)
                                    data?.token = null
                                    UserManager.user = data
                                    CommonHelper.startMain(this@LoginActivity)
                                    finish()
                                }
                                // Code 2003 means the server wants a captcha. It reveals the
                                // captcha row and shows the captcha image sent with the login
                                // reply.
                                2003 -> {
                                    verificationView?.visibility = View.VISIBLE
                                    showCaptcha(body.data?.captcha?.substring(22))
                                }
                                // Code 2200 shows only the server's description and leaves the
                                // captcha row as it is.
                                2200 -> {
                                    Toast.makeText(this@LoginActivity,body.desc,Toast.LENGTH_LONG).show()
                                }
                                else -> {
                                    // Any other code also reveals the captcha row and shows the
                                    // server's description, falling back to a generic message.
                                    verificationView?.visibility = View.VISIBLE
                                    Toast.makeText(this@LoginActivity,body?.desc ?: "未知错误",Toast.LENGTH_LONG).show()
                                }
                            }
                        }else{
                            Toast.makeText(this@LoginActivity,"HTTP请求错误${response.code()}",Toast.LENGTH_LONG).show()
                        }
                    }
                })
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_get_verification -> {
                // Spaces, hyphens and dots are removed before validation. For example, "138-0013
                // 8000" becomes "13800138000", which passes.
                val phone = phoneEditText?.text.toString()
                        .replace(" ", "").replace("-", "").replace(".","")
                when{
                    phone.isBlank() -> Toast.makeText(this,"手机号码不能为空",Toast.LENGTH_SHORT).show()
                    // A valid number has exactly 11 characters, starts with 1 and contains only
                    // digits.
                    phone.length != 11 || !phone.startsWith("1") || !TextUtils.isDigitsOnly(phone) -> Toast.makeText(this,"手机号码格式不正确",Toast.LENGTH_SHORT).show()
                    else -> verification(phone)
                }
            }
            R.id.user_login_btn -> {
                // Unlike the captcha path, this text is not stripped of separators or checked for
                // digits, so "138 0013 8000" fails the length check here.
                val phone = phoneEditText?.text.toString()
                when{
                    phone.isBlank() -> Toast.makeText(this,"手机号码不能为空",Toast.LENGTH_SHORT).show()
                    phone.length != 11 || !phone.startsWith("1") -> Toast.makeText(this,"手机号码格式不正确",Toast.LENGTH_SHORT).show()
                    // The agreement box is checked only after the phone checks pass. The
                    // comparison with false means a missing checkbox does not block login.
                    agreeCheckBox?.isChecked == false -> Toast.makeText(this,"您必须同意我们的用户协议和隐私协议才能使用",Toast.LENGTH_SHORT).show()
                    else -> {
                        val password = passwordEditText?.text?.toString()
                        // After isNullOrBlank fails, password is smart-cast to non-null, and at
                        // least 6 characters are required. The captcha field's text is sent even
                        // while its row is hidden, usually as an empty string.
                        when{
                            password.isNullOrBlank() -> Toast.makeText(this,"密码不能为空",Toast.LENGTH_SHORT).show()
                            password.length < 6 -> Toast.makeText(this,"密码长度太短",Toast.LENGTH_SHORT).show()
                            else -> login(phone,captchaEditText?.text.toString(),password)
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Request code 2018 is handled only on RESULT_OK. The returned reset_account is placed in the
     * phone field with the cursor at its end, and a missing extra leaves the cursor at 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            2018 -> {
                if(resultCode == Activity.RESULT_OK){
                    val resetAccount = data?.getStringExtra("reset_account")
                    phoneEditText?.setText(resetAccount)
                    phoneEditText?.setSelection(resetAccount?.length ?: 0)
                }
            }
            else -> {}
        }
    }
}
