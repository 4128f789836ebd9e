/*
 * Runs a phone-number verification screen for the account passed in the "account" intent extra. On
 * creation it fetches an image captcha and shows it as the captcha button's background. Text
 * watchers enable the SMS button once a captcha is typed, and the check button once an SMS code is
 * typed. Each of the three network calls runs in lifecycleScope behind a loading dialog and shows
 * the server's desc in a toast when code is non-zero. A passed check opens the main screen and
 * closes this one.
 */
package cn.eltalor.outsource.user

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope

import cn.eltalor.outsource.LoginActivity
import cn.eltalor.outsource.R

import com.evrirex.common.CommonHelper
import com.draroren.carassist.bt.common.http.RetrofitManager
import com.draroren.carassist.bt.common.http.TokenUtil
import com.draroren.carassist.bt.common.user.UserManager
import com.draroren.carassist.http.HttpService
import com.draroren.common.widget.LoadingDialogFragment

import kotlinx.coroutines.launch

class NameRealActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * View references are filled in onCreate and every use goes through ?., so a view missing from
     * the layout is skipped instead of crashing.
     */
    private var accountTextView: TextView? = null
    private var captchaButton: TextView? = null
    private var smsButton: TextView? = null
    private var captchaEditText: EditText? = null
    private var smsEditText: EditText? = null
    private var checkButton: TextView? = null
    /**
     * Built once per activity instance and shared by queryCaptcha, sendSms and checkPhone.
     */
    private var service: HttpService = RetrofitManager.createService(
        RetrofitManager.URL,
        HttpService::class.java
    )
    /**
     * Stays empty when the extra is absent, and the empty value is still sent in every request.
     */
    private var account: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name_real)

        account = intent.getStringExtra("account") ?: ""

        // Unlike the other views, a missing toolbar throws here.
        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)!!
        toolbar.title = ""
        setSupportActionBar(toolbar)

        accountTextView = findViewById(R.id.tv_account_desc)
        accountTextView?.let {
            it.text = "根据相关法律政策要求，需要验证您的${account}手机号码"
        }

        captchaButton = findViewById(R.id.btn_send_captcha)
        captchaButton?.setOnClickListener(this)
        smsButton = findViewById(R.id.btn_send_sms)
        captchaEditText = findViewById(R.id.et_captcha_code)
        captchaEditText?.let {
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Non-whitespace text enables the button and blank text disables it, so "  "
                    // leaves it disabled. Before the first edit, the state comes from the layout.
                    smsButton?.isEnabled = !(captchaEditText?.text?.isBlank() ?: false)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
        smsEditText = findViewById(R.id.et_sms_code)
        checkButton = findViewById(R.id.btn_check)
        smsEditText?.let {
            it.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Same rule as the captcha field, applied to the check button.
                    checkButton?.isEnabled = !(smsEditText?.text?.isBlank() ?: false)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        smsButton?.setOnClickListener(this)
        checkButton?.setOnClickListener(this)
        // Fetched right away so the image is ready before the user types.
        queryCaptcha()
    }

    private fun queryCaptcha() {
        lifecycleScope.launch {
            val loading = LoadingDialogFragment.show(this@NameRealActivity)
            try {
                val response = service.queryCaptcha(account, 1)
                if (response.code == 0) {
                    // Skip the 22-character prefix in front of the Base64 image data
                    val data = response.data?.captcha?.substring(22)
                    val bytes = Base64.decode(data, Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    val drawable = BitmapDrawable(resources, bitmap)
                    // The image becomes the button's face and its text is cleared, so tapping the
                    // image requests a fresh captcha through onClick.
                    captchaButton?.background = drawable
                    captchaButton?.text = ""
                } else {
                    Toast.makeText(this@NameRealActivity, response.desc, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this@NameRealActivity, e.localizedMessage, Toast.LENGTH_LONG).show()
            } finally {
                // Runs on success, on an error code and on an exception, so the dialog never stays
                // open.
                loading.dismiss()
            }
        }
    }

    private fun sendSms() {
        lifecycleScope.launch {
            val loading = LoadingDialogFragment.show(this@NameRealActivity)
            try {
                // If the field were null, text.toString() would yield the literal "null" and send
                // it as the captcha.
                val captcha = captchaEditText?.text.toString()
                val response = service.verification(account, captcha, 1)
                if (response.code == 0) {
                    Toast.makeText(this@NameRealActivity, "已发送", Toast.LENGTH_LONG).show()
                } else {
                    // Clearing the field fires its watcher and disables the SMS button until a new
                    // captcha from the refresh below is typed.
                    captchaEditText?.setText("")
                    captchaEditText?.requestFocus()
                    queryCaptcha()
                    Toast.makeText(this@NameRealActivity, response.desc, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this@NameRealActivity, e.localizedMessage, Toast.LENGTH_LONG).show()
            } finally {
                loading.dismiss()
            }
        }
    }

    private fun checkPhone() {
        lifecycleScope.launch {
            val loading = LoadingDialogFragment.show(this@NameRealActivity)
            try {
                val sms = smsEditText?.text.toString()
                // Only the SMS code is sent with the account; the captcha is not part of this
                // request.
                val response = service.realName(account, sms)
                if (response.code == 0) {
                    Toast.makeText(this@NameRealActivity, "验证通过", Toast.LENGTH_LONG).show()
                    CommonHelper.startMain(this@NameRealActivity)
                    // Finishing removes this screen, so Back from the main screen does not return
                    // here.
                    finish()
                } else {
                    Toast.makeText(this@NameRealActivity, response.desc, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this@NameRealActivity, e.localizedMessage, Toast.LENGTH_LONG).show()
            } finally {
                loading.dismiss()
            }
        }
    }

    /**
     * Dispatches by view id; ids with no branch are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_send_captcha -> {
                queryCaptcha()
            }
            R.id.btn_send_sms -> {
                sendSms()
            }
            R.id.btn_check -> {
                checkPhone()
            }
            R.id.btn_login -> {
                val intent = Intent(this, LoginActivity::class.java)
                // CLEAR_TOP with SINGLE_TOP reuses an existing LoginActivity on the back stack and
                // drops everything above it.
                intent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
                startActivity(intent)
                // The stored user and token are cleared after the login screen is requested and
                // before this activity finishes.
                UserManager.user = null
                TokenUtil.setToken(null)
                finish()
            }
        }
    }

    companion object {
        /**
         * Entry point that carries the account in the extra read in onCreate.
         */
        fun start(activity: Activity, account: String) {
            val intent = Intent(activity, NameRealActivity::class.java)
            intent.putExtra("account", account)
            activity.startActivity(intent)
        }
    }

}
