/*
 * Shows the app version and links to the user agreement, privacy terms and feedback screens, and
 * holds a diagnosis upload entry that stays hidden until the feedback row is long-pressed. The
 * upload goes through several checks and steps in order. It first needs both DiagnosisUtils files
 * to exist and storage permission to be granted. It then writes phone info, shows a progress
 * dialog and calls VoiceManager.destroy(). After 3000 ms it sends both files as one multipart
 * Retrofit request. Every outcome closes the dialog and is reported with a toast.
 */
package com.draroren.carassist.bt.profile

import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import com.draroren.carassist.bt.common.http.BaseResponse
import com.draroren.carassist.bt.common.http.CustomerService
import com.draroren.carassist.bt.common.http.DiagnosisUtils
import com.draroren.carassist.bt.common.http.RetrofitManager
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.common.WebviewActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Covers ProgressDialog and the no-argument Handler constructor, both deprecated Android APIs used
 * below.
 */
@Suppress("DEPRECATION")
class AboutActivity : AppCompatActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        val toolbar = findViewById<Toolbar>(R.id.my_toolbar).apply {
            title = ""
            setSupportActionBar(this)
            setNavigationOnClickListener { finish() }
        }
        // Reads versionName of this app's own package with no extra flags.
        findViewById<TextView>(R.id.versionTextView).text = "版本号：${packageManager.getPackageInfo(packageName, 0).versionName}"
        // The diagnosis row is hidden on every creation, so a recreated activity hides it again
        // until the next long press.
        findViewById<LinearLayout>(R.id.diagnosisView).visibility = View.GONE
        // A long press on the feedback entry reveals the hidden diagnosis upload
        findViewById<LinearLayout>(R.id.feedBackView).setOnLongClickListener {
            Toast.makeText(this, "请先联系客服", Toast.LENGTH_LONG).show()
            findViewById<LinearLayout>(R.id.diagnosisView).visibility = View.VISIBLE
            // Returning true consumes the long press.
            true
        }
    }

    override fun onClick(v: View?) {
        // A null view has a null id, which matches no branch, so nothing happens.
        when (v?.id) {
            R.id.userAgreementView -> WebviewActivity.launch(this, getString(R.string.user_agreement_url), "用户协议")

            R.id.privacyAgreementView -> WebviewActivity.launch(this, getString(R.string.privacy_agreement_url), "隐私条款")

            R.id.feedBackView -> {
                FeedbackActivity.start(this)
            }

            R.id.diagnosisView -> {
                // If either file is null, the tap does nothing and shows no message.
                if (DiagnosisUtils.diagnosisFile != null
                        && DiagnosisUtils.pcmFile != null) {
                    // Only checks the permission and never requests it, so a denied user sees the
                    // toast on every tap.
                    if (ActivityCompat.checkSelfPermission(this,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        Toast.makeText(this, "没有存储权限", Toast.LENGTH_LONG).show()
                        return
                    }
                    DiagnosisUtils.writePhoneInfo()
                    val progressDialog =
                            ProgressDialog.show(this, "", "上传中", true)
                    // The request is built only after destroy() and the 3000 ms delay, so both
                    // files are read after those steps.
                    VoiceManager.destroy()
                    Handler().postDelayed({
                        val diagnosisService = RetrofitManager.createService(RetrofitManager.URL, CustomerService::class.java)
                        diagnosisService.uploadDiagnosis(
                                RetrofitManager.buildFileUploadRequestBody(emptyMap(),
                                        mapOf("diagnosis" to DiagnosisUtils.diagnosisFile!!,
                                                "pcm" to DiagnosisUtils.pcmFile!!))).enqueue(object : Callback<BaseResponse> {
                            // Called for transport or conversion errors; the dialog is dismissed
                            // before the toast.
                            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                                progressDialog.dismiss()
                                Toast.makeText(this@AboutActivity, "未知错误${t.localizedMessage}", Toast.LENGTH_LONG).show()
                            }

                            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                                progressDialog.dismiss()
                                if (response.isSuccessful) {
                                    val body = response.body()
                                    // Only code 0 counts as success; a null body gives a null
                                    // code, which falls to the else branch and shows "null" in the
                                    // message.
                                    when (body?.code) {
                                        0 -> {
                                            Toast.makeText(this@AboutActivity, "上传成功，请重启APP", Toast.LENGTH_LONG).show()
                                        }
                                        else -> {
                                            Toast.makeText(this@AboutActivity, "服务器返回错误${body?.code}，请稍后再试", Toast.LENGTH_LONG).show()
                                        }
                                    }
                                } else {
                                    // Reached for non-2xx statuses, e.g. 500 shows the status code
                                    // in the toast.
                                    Toast.makeText(this@AboutActivity, "HTTP请求错误${response.code()}", Toast.LENGTH_LONG).show()
                                }
                            }
                        })
                    }, 3000)
                }
            }
        }
    }
}
