/*
 * Runs the launch flow: it gets the user's consent to the privacy terms, starts crash reporting,
 * asks once about personalised ads, checks for an app update, then validates the saved token
 * before opening the login or main screen, optionally after a splash ad. Each step starts the next
 * from a callback or dialog listener, so the chain runs in that fixed order. The toActivity and
 * canJumpImmediately fields link the splash-ad callback to onResume/onPause, so the final jump is
 * held back while the activity is not in the foreground. The consent flag lives in private
 * SharedPreferences, so later launches skip the policy dialog.
 */
package cn.eltalor.outsource

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import cn.com.zalsara.update.UpdateManager
import cn.com.zalsara.update.check.CheckResultData
import cn.com.zalsara.update.check.OnCheckListener
import cn.eltalor.outsource.user.PrivacyPolicyShowDialog
import cn.eltalor.outsource.user.UserAgreementAct
import com.evrirex.common.CommonHelper
import com.evrirex.meishuadv.AdvertisingHelper
import com.draroren.carassist.bt.common.http.RetrofitManager
import com.draroren.carassist.bt.common.http.TokenUtil
import com.draroren.carassist.bt.common.update.UpdateEntity
import com.draroren.carassist.bt.common.user.UserManager
import com.draroren.carassist.bt.profile.upgrade.UpdateDialogFragment
import com.draroren.carassist.bt.profile.upgrade.UpgradeFactory
import com.draroren.carassist.http.HttpService
import com.draroren.carassist.http.LoginResponse
import com.tencent.bugly.crashreport.CrashReport
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LogoActivity : AppCompatActivity(), UpdateDialogFragment.UpdateDialogListener,
    PrivacyPolicyShowDialog.OnAgreementClickListener {
    /**
     * Target chosen by delayTo, either "login" or anything else meaning main; onResume reads it
     * when it has to finish a jump that was postponed.
     */
    private var toActivity = ""//startActivity使用，login，main
    /**
     * True while the activity is resumed, or when the ad closed during a pause; false before the
     * first onResume and after each onPause.
     */
    private var canJumpImmediately = false
    private var carImageView: ImageView? = null
    private var advTextView: TextView? = null

    /**
     * Initialised in onCreate before checkPrivacy reads it; every later step depends on that
     * order.
     */
    private lateinit var mSharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AdvertisingHelper.initContext(this)
        mSharedPreferences = getSharedPreferences("privacy_check", Context.MODE_PRIVATE)
        UserManager.context = this
        TokenUtil.init(this)
        // If a launcher intent arrives while the app already has a task, this copy finishes at
        // once, so the user returns to the existing task without a second splash.
        if (!this.isTaskRoot) {
            val intent = intent
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }

        setContentView(R.layout.user_activity_logo)
        carImageView = findViewById(R.id.iv_car)
        advTextView = findViewById(R.id.tv_ad)
        advTextView?.visibility = View.GONE
        checkPrivacy()
    }

    /**
     * Runs only after consent, from checkPrivacy or onAgreementClick, so crash reporting never
     * starts before agreement; the user id is null when no user is cached.
     */
    private fun init() {
        val user = UserManager.user
        CrashReport.setUserId(this, user?.account)
        val strategy = CrashReport.UserStrategy(this)
        CrashReport.setIsDevelopmentDevice(this, false)
        CrashReport.initCrashReport(
            this,
            getString(R.string.app_bugly_appid),
            false,
            strategy
        )
        checkAdvPersonalized()
    }

    /**
     * Both branches end in checkToUpdate: the dialog's dismiss listener fires after either button,
     * and the else branch calls it directly. AdvertisingHelper.init always follows the
     * personalisation choice.
     */
    private fun checkAdvPersonalized() {
        if (!AdvertisingHelper.hasSetEnablePersonalized(this)) {
            AlertDialog.Builder(this)
                    .setTitle("是否允许个性化广告")
                    .setCancelable(false)
                    .setMessage("允许个性化广告将为您推送您可能感兴趣的广告内容，您也可以稍后在设置中开启或关闭个性化广告。")
                    .setPositiveButton("确认") { dialog, _ ->
                        dialog?.dismiss()
                        AdvertisingHelper.enablePersonalized(true)
                        AdvertisingHelper.init(this)
                    }
                    .setNegativeButton("暂不开启") { dialog, _ ->
                        dialog?.dismiss()
                        AdvertisingHelper.enablePersonalized(false)
                        AdvertisingHelper.init(this)
                    }
                    .setOnDismissListener { checkToUpdate() }
                    .create()
                    .show()
        } else {
            AdvertisingHelper.init(this)
            checkToUpdate()
        }
    }

    /**
     * The key includes a version suffix, so a new key makes everyone consent again; a false or
     * missing value shows the dialog, whose answer arrives in onAgreementClick.
     */
    private fun checkPrivacy() {
        if (mSharedPreferences.getBoolean(PrivacyKey, false)) {
            init()
        } else {
            val content = SpannableStringBuilder()
            content.append("《隐私政策》更新！我们非常重视您的个人信息和隐私保护。为了更好的保障您的个人权益，在使用我们的产品前，请您务必审慎阅读、充分理解")
            val startSpan = SpannableString("《服务协议》")
            // The span covers indices 0 to 6, the six characters of the bracketed title, so the
            // whole title is clickable; argument 0 opens the service agreement and 1 the privacy
            // policy.
            startSpan.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    UserAgreementAct.start(this@LogoActivity, 0)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#007AFF")
                }
            }, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            content.append(startSpan).append("和")
            val endSpan = SpannableString("《隐私政策》")
            endSpan.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    UserAgreementAct.start(this@LogoActivity, 1)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#007AFF")
                }
            }, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            content.append(endSpan).append("各条款，我们会按照上述协议及政策收集、使用和共享您的个人信息，如您同意请点击“同意”开始接受我们的服务。")
            PrivacyPolicyShowDialog.show(supportFragmentManager, content)
        }
    }

    /**
     * An empty or missing token goes to login, still with a splash ad. Any other token is checked
     * with a userInfo request, and every failure path opens LoginActivity and finishes.
     */
    private fun show() {
        val token = TokenUtil.getToken()
        if ((token==null)||(token.isEmpty())) {
            delayTo("login", true)
        } else {
            val service = RetrofitManager.createService(RetrofitManager.URL, HttpService::class.java)
            service.userInfo().enqueue(object : Callback<LoginResponse> {
                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    // The callback can arrive after the activity has started finishing; starting
                    // screens or toasts then would act on a dead screen.
                    if (isFinishing) return
                    if (response.isSuccessful) {
                        val login = response.body()
                        val code = login?.code
                        // Only a successful HTTP reply whose body code is exactly 0 counts as a
                        // valid session; a missing body gives a null code and is handled like a
                        // server error.
                        if (code == null || code != 0) {
                            Toast.makeText(this@LogoActivity, "服务器返回错误${code}", Toast.LENGTH_LONG).show()
                            LoginActivity.start(this@LogoActivity)
                            finish()
                        } else {
                            val user = login?.data
                            UserManager.user = user
                            // A missing user or flag means the ad is shown.
                            delayTo("main", user?.showAdv ?: true)
                        }
                    } else {
                        // 403 gets its own message for an expired or missing login; any other HTTP
                        // status shows its number.
                        if (response.code() == 403) {
                            Toast.makeText(this@LogoActivity, "尚未登录或已过期，请重新登录", Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(this@LogoActivity, "HTTP请求错误${response.code()}", Toast.LENGTH_LONG).show()
                        }
                        LoginActivity.start(this@LogoActivity)
                        finish()
                    }
                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    if (isFinishing) return
                    Toast.makeText(this@LogoActivity, "未知错误" + t.localizedMessage, Toast.LENGTH_LONG).show()
                    LoginActivity.start(this@LogoActivity)
                    finish()
                }
            })
        }
    }

    /**
     * It stores the target first so onResume can finish the jump later. If ads are off it jumps at
     * once; otherwise the splash callback decides: "closed" waits for the foreground, "shown"
     * swaps the car image for the ad label, and any other value jumps straight away.
     */
    private fun delayTo(activity: String, showAnv: Boolean) {
        toActivity = activity
        if (!showAnv) {
            toActivity(activity)
        } else {
            val container = findViewById<ViewGroup>(R.id.adsFl)!!
            AdvertisingHelper.showSplash(this, container) {
                when (it) {
                    "closed" -> {
                        jumpWhenCanClick(activity)
                    }
                    "shown" -> {
                        // The callback may come from another thread, so the view changes are
                        // posted to the UI thread.
                        runOnUiThread {
                            if (AdvertisingHelper.hasEnablePersonalized()) {
                                advTextView?.visibility = View.VISIBLE
                            } else {
                                advTextView?.visibility = View.GONE
                            }
                            carImageView?.visibility = View.GONE
                        }
                    }
                    else -> {
                        toActivity(activity)
                    }
                }
            }
        }
    }

    /**
     * Example: if the ad closes while the app is in the background, onPause has set the flag to
     * false, so this only sets it to true; the next onResume sees true and jumps. If the activity
     * is resumed, the flag is already true and the jump happens now.
     */
    private fun jumpWhenCanClick(toActivity: String) {
        if (canJumpImmediately) {
            toActivity(toActivity)
        } else {
            canJumpImmediately = true
        }
    }

    /**
     * Finishes after starting the next screen, so Back does not return to the splash; a greeting
     * extra from the launch intent is passed on to main.
     */
    private fun toActivity(toActivity: String) {
        if ("login" == toActivity) {
            LoginActivity.start(this)
        } else {
            CommonHelper.startMain(this, intent.getStringExtra("startup_greeting"))
        }
        finish()
    }

    /**
     * A launch intent with extra_flag 0 skips the update check, the session check and the ads, and
     * goes straight to main.
     */
    private fun checkToUpdate() {
        UpdateManager.init(applicationContext)
        val intent = intent
        if (intent != null && intent.getIntExtra("extra_flag", -1) == 0) {
            CommonHelper.startMain(this)
            finish()
            return
        }
        val upgradeHandler = UpgradeFactory.produce(this)
        upgradeHandler.checkUpdate(object : OnCheckListener {
            override fun onCheckListener(checkResultData: CheckResultData?) {
                if (checkResultData == null) {
                    show()
                } else {
                    try {
                        val packageInfo = packageManager.getPackageInfo(packageName, 0)
                        // The update dialog appears only when the remote versionCode is strictly
                        // greater, e.g. 42 against an installed 41; an equal or lower code
                        // continues to the session check.
                        if (checkResultData.versionCode > packageInfo.versionCode) {
                            val entity = UpdateEntity()
                            entity.isHasUpdate = true
                            entity.updateContent = checkResultData.upgradeDesc
                            entity.size = checkResultData.size
                            entity.versionCode = checkResultData.versionCode
                            entity.versionName = checkResultData.versionName
                            entity.isForce = checkResultData.force
                            entity.downloadUrl = checkResultData.downloadUrl
                            entity.appStoreUrl = checkResultData.appStoreUrl
                            val dialog = UpdateDialogFragment.newInstance(entity)
                            dialog.show(supportFragmentManager)
                        } else {
                            show()
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        // If the package info cannot be read, the update check is dropped and the
                        // flow continues.
                        show()
                    }
                }
            }

            // A failed check does not block startup.
            override fun onCheckFailed(i: Int) {
                show()
            }
        })
    }

    /**
     * Declining the update resumes the normal flow; the positive button does nothing here.
     */
    override fun onDialogNegativeClick(dialogFragment: DialogFragment) {
        show()
    }

    /**
     * The check runs before the flag is set, so only a "closed" event that arrived during a pause
     * causes a jump here; toActivity has already been set by delayTo by then.
     */
    override fun onResume() {
        super.onResume()
        if (canJumpImmediately) {
            jumpWhenCanClick(toActivity)
        }
        canJumpImmediately = true
    }

    override fun onPause() {
        super.onPause()
        canJumpImmediately = false
    }

    /**
     * Releases the splash ad with the activity, on every exit path.
     */
    override fun onDestroy() {
        super.onDestroy()
        AdvertisingHelper.destroySplash(this)
    }

    /**
     * Agreeing saves the flag with apply(), which writes in the background, then continues;
     * declining closes the app's entry screen without doing anything else.
     */
    override fun onAgreementClick(agree: Boolean) {
        if(agree){
            mSharedPreferences.edit().putBoolean(PrivacyKey, true).apply()
            init()
        }else{
            finish()
        }
    }

    override fun onDialogPositiveClick(dialogFragment: DialogFragment) {
    }

    companion object {
        private const val TAG = "LogoActivity"
        private const val PrivacyKey = "privacy_agree_4_1"
    }
}
