/*
 * Runs the shared part of the main screen: it links the voice engine's wakeup and recognition
 * callbacks to on-screen tips and music pausing, registers receivers through which other code asks
 * for permissions, opens pages, logs out or switches the pickup source, and keeps a screen wake
 * lock in step with the always-on setting. onCreate does all registration. checkRecordPermission
 * then either runs initVoice, contact sync and the music-app check, or requests the record
 * permissions; a full grant re-enters checkRecordPermission from onRequestPermissionsResult. The
 * wakeup and NLP listeners share actionMusicPause and intentPause, and onDestroy undoes what
 * onCreate registered.
 */
package com.draroren.carassist.bt

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.eltalor.outsource.LoginActivity
import cn.eltalor.outsource.LogoActivity

import com.gyf.immersionbar.ImmersionBar
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager
import com.draroren.ag35.remotekey.qq.QQMusicManager
import com.draroren.ag35.remotekey.wx.WechatAccessibilityController
import com.draroren.ag35.remotekey.wx.WeChatNewService
import com.draroren.carassist.bt.common.CommonDialog
import com.draroren.carassist.bt.common.OnCommonDialogDismissListener
import com.draroren.carassist.bt.common.OnOkButtonClickListener
import com.draroren.carassist.bt.common.http.DiagnosisUtils
import com.draroren.carassist.bt.common.http.RetrofitManager
import com.draroren.carassist.bt.common.http.TokenUtil
import com.draroren.carassist.bt.common.user.UserManager
import com.draroren.carassist.bt.company.CompanySettingsHelper
import com.draroren.carassist.bt.contacts.ContactsService
import com.draroren.carassist.bt.voice.AlertService
import com.draroren.carassist.bt.voice.Semanteme
import com.draroren.carassist.bt.voice.VoiceConstants
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.scene.SceneManager
import com.draroren.carassist.bt.wechat.QQMusicTipsDialog
import com.draroren.carassist.bt.wechat.WechatMessageNotificationListenerService
import com.draroren.carassist.http.HttpService
import com.draroren.carassist.http.QQMusicSettingsResponse
import com.draroren.carassist.settings.SettingsUtil
import com.draroren.carassist.wechat.database.DatabaseManager
import com.draroren.carassist.wechat.database.WechatRepository
import com.draroren.multimedia.PlayerProxy

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Abstract base for the main screen; it declares View.OnClickListener without defining onClick, so
 * a concrete subclass must supply it.
 */
abstract class AbsMainActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Created in onCreate as non-reference-counted, so one release undoes any number of acquires;
     * locked records whether it is currently held.
     */
    private var mWakeLock: PowerManager.WakeLock? = null
    private var locked = false
    private val mHandler = Handler(Looper.getMainLooper())
    protected var noRecordPermissionView: View? = null

    /**
     * Set when the wakeup listener force-paused playback; onSleep reads it to decide whether to
     * resume.
     */
    private var actionMusicPause = false
    /**
     * Set when recognition returns a player pause intent during a voice session, which stops
     * onSleep from resuming music the user asked to pause.
     */
    private var intentPause = false

    /**
     * Per-company settings file opened in onCreate; it stays null until then, so readers fall back
     * to defaults.
     */
    protected var voiceSelectSharedPreferences: SharedPreferences? = null
    /**
     * Loaded from "can_wake_up_by_voice" (default false) and consulted by enableWakeup for source
     * 0 only.
     */
    protected var canWakeup = false

    /**
     * Opens the system overlay-permission screen scoped to this package through the data URI; the
     * new-task flag lets it start outside this activity's task.
     */
    protected fun requestCanDrawOverlays() {
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.data = Uri.parse("package:$packageName")
        startActivityForResult(intent, 9999)
    }

    override fun onResume() {
        super.onResume()
        // Hides the banner only when record audio, phone state and overlay drawing are all
        // granted; showing it again is left to showNoRecordPermission.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && canDrawOverlays()) {
            noRecordPermissionView?.visibility = View.GONE
        }
        // Every resume posts a start of the notification listener service 3000 ms later, so coming
        // back to the screen repeatedly sends repeated start commands to that service.
        mHandler.postDelayed({
            startService(Intent(this@AbsMainActivity,
                WechatMessageNotificationListenerService::class.java))
        }, 3000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null saved state means the activity is being recreated, so it relaunches
        // LogoActivity in a cleared task and returns before any registration; onDestroy must
        // therefore tolerate receivers that were never set.
        if (null != savedInstanceState) {
            val intent = Intent(this, LogoActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            return
        }
        setStatusBar()
        DiagnosisUtils.init(this)
        PlayerProxy.init(this)
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen lit while held; the lock is only created here
        // and is acquired through onScreenOnChanged.
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager?
        mWakeLock = powerManager?.newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Main:WakeLock")
        mWakeLock?.setReferenceCounted(false)
        // Applies the stored always-on setting at startup by calling the EventBus handler
        // directly, before this object is registered for later events.
        if (SettingsUtil.screenAlwaysOn){
            onScreenOnChanged(SettingsUtil.ScreenStatusMessageEvent(true))
        }
        // The file name joins the package name, the current company id and ".companySettings";
        // with id 5 it ends in ".5.companySettings", and with no company the null id becomes the
        // text "null".
        voiceSelectSharedPreferences = getSharedPreferences(packageName +
                "." + CompanySettingsHelper.getCurrentCompany(this)?.id + ".companySettings",
            Context.MODE_PRIVATE)
        canWakeup = voiceSelectSharedPreferences?.getBoolean("can_wake_up_by_voice", false) ?: false
        createNotificationChannel()
        // Listeners are added before the receivers, so voice callbacks can arrive as soon as the
        // voice engine is initialised in initVoice.
        VoiceManager.addOnWakeupListener(0, onWakeupListener)
        VoiceManager.addLastOnNlpResultListener(onNlpResultListener)
        EventBus.getDefault().register(this)
        // These three receivers are registered on the context as not exported, so only broadcasts
        // from inside this app reach them; onDestroy unregisters them.
        exitReceiver = ExitReceiver()
        registerReceiver(exitReceiver,
            IntentFilter("com.draroren.carassist.closeMainActiivty"), Context.RECEIVER_NOT_EXPORTED)
        enterReceiver = EnterReceiver()
        registerReceiver(enterReceiver,
            IntentFilter("com.draroren.carassist.enterMainActiivty"), Context.RECEIVER_NOT_EXPORTED)
        registerReceiver(pageReceiver, IntentFilter("com.voice.openpage"), Context.RECEIVER_NOT_EXPORTED)
        DatabaseManager.init(this)
        WechatRepository.init(this)
        WechatAccessibilityController.getInstance().init(applicationContext)
        WechatAccessibilityController.getInstance().start()
        startService(Intent(this, WeChatNewService::class.java))
        // The following receivers use LocalBroadcastManager, so they only get broadcasts sent
        // inside this process.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(voiceSourceReceiver, IntentFilter("ACTION_VOICE_SOURCE_CHANGE"))
        val intentFilter = IntentFilter()
        intentFilter.addAction("ACTION_LOCATION_SERVICE")
        intentFilter.addAction("ACTION_LOCATION_PERMISSIONS")
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(locationPermissionsReceiver, IntentFilter(intentFilter))
        LocalBroadcastManager.getInstance(this).registerReceiver(readContactsPermissionsReceiver,
            IntentFilter("ACTION_READ_CONTACTS_PERMISSIONS"))
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(qqMusicReceiver, IntentFilter("ACTION_INSTALL_QQ_MUSIC"))
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(recordPermissionsReceiver, IntentFilter("ACTION_RECORD_AUDIO_PERMISSIONS"))
    }

    // Voice pages (call history, phone book, map, home) bring the main screen forward with the page name.
    private val pageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Starts MainActivity with the same "page" extra; a missing extra is passed on as
            // null.
            startActivity(Intent(this@AbsMainActivity, MainActivity::class.java).putExtra("page", intent.getStringExtra("page")))
        }
    }

    // The home screen's wake button asks for the record permissions when they are missing.
    private val recordPermissionsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Uses the record request code, so a full grant goes through
            // onRequestPermissionsResult back into checkRecordPermission.
            ActivityCompat.requestPermissions(this@AbsMainActivity,
                arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE), MY_PERMISSIONS_REQUEST_RECORD_AUDIO)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A logout extra opens login, clears the in-memory user and the token, then finishes; any
        // other new intent is ignored here.
        if (intent?.getBooleanExtra("extra_logout", false) == true) {
            startActivity(Intent(this, LoginActivity::class.java))
            UserManager.user = null
            TokenUtil.setToken(null)
            finish()
        }
    }

    private fun createNotificationChannel() {
        // Notification channels exist only on Android O and later, so older versions skip this;
        // both channels use low importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val voiceRecord = NotificationChannel("CHANNEL_VOICE_RECORD_MANAGER", "录音管理",
                NotificationManager.IMPORTANCE_LOW)
            val bleManager = NotificationChannel("CHANNEL_BLUETOOTH_MANAGER", "蓝牙管理",
                NotificationManager.IMPORTANCE_LOW)
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannels(listOf(voiceRecord, bleManager))
        }
    }

    private val onWakeupListener = object : VoiceManager.OnWakeupListener() {
        // Wakeups from source 0 depend on the per-company canWakeup flag, while every other source
        // is always allowed.
        override fun enableWakeup(source: Int): Boolean {
            return if (source == 0) {
                canWakeup
            } else {
                true
            }
        }

        // Returns null on every path. With wakeup feedback off it shows no tips and schedules no
        // pause; otherwise the default tip appears only when the top scene wants default tips and
        // has no custom alert.
        override fun onWakeup(): String? {
            if (!VoiceManager.wakeupFeedback) {
                return null
            }
            val top = SceneManager.top()
            if (top != null && top.defaultTips && SceneManager.top()?.customAlert == false) {
                AlertService.showDefaultVoiceTips(this@AbsMainActivity)
            }
            // Checks 500 ms after wakeup whether playback is still running; if so it pauses and
            // sets actionMusicPause so that onSleep can resume it.
            mHandler.postDelayed({
                if (PlayerProxy.getPlaying()) {
                    Log.e(TAG, "Still has music playing, force pause!")
                    PlayerProxy.pausePlay()
                    actionMusicPause = true
                }
            }, 500)
            return null
        }

        override fun onSleep() {
            AlertService.hideVoiceTips(this@AbsMainActivity)
            // Music is resumed on sleep only if this listener paused it and no recognised pause
            // request arrived meanwhile. intentPause is cleared inside this delayed runnable, or
            // right away when this listener paused nothing.
            if (actionMusicPause) {
                mHandler.postDelayed({
                    if (intentPause.not()) {
                        Log.e(TAG, "Force pause before,resume now!")
                        PlayerProxy.resumePlay()
                    }
                    intentPause = false
                }, 500)
            } else {
                intentPause = false
            }
            // Cleared at once; the runnable posted above reads only intentPause. Example: a wakeup
            // pauses music, the user says pause, so intentPause is true, and 500 ms after sleep
            // nothing resumes and intentPause returns to false.
            actionMusicPause = false
        }
    }

    private val onNlpResultListener = object : VoiceManager.OnNlpResultListener() {
        override fun onNlpResult(result: Semanteme): Boolean {
            // Only a player action with the pause intent is recorded; the listener returns false
            // in every case.
            if (result.action == VoiceConstants.Action.ACTION_PLAYER && result.intent == VoiceConstants.Intent.INTENT_PAUSE) {
                Log.v(TAG, "Action music pause")
                intentPause = true
            }
            return false
        }

        override fun onAsrError(code: Int) {
            // Codes 2002 and 70911 share the server-connection toast, 4002 shows nothing, and
            // -1008 shows the engine-error toast.
            when (code) {
                2002, 70911 -> Toast.makeText(this@AbsMainActivity,
                    com.draroren.carassist.bt.R.string.app_asr_engine_server_connect_error,
                    Toast.LENGTH_LONG).show()
                4002 -> {
                }
                -1008 -> Toast.makeText(this@AbsMainActivity,
                    com.draroren.carassist.bt.R.string.app_asr_engine_error, Toast.LENGTH_LONG).show()
                else -> {
                    // Other codes show the generic error tip in a fixed colour, but only when a
                    // top scene exists without a custom alert; a null top makes the comparison
                    // false.
                    if (SceneManager.top()?.customAlert == false) {
                        val err = getString(
                            com.draroren.carassist.bt.R.string.app_asr_error)
                        AlertService.showVoiceTips(this@AbsMainActivity, err, null,
                            Color.parseColor("#045877"))
                    }
                }
            }
        }

        override fun onAsrMiddleResult(asr: String) {
            super.onAsrMiddleResult(asr)
            // Partial recognition text replaces the tip as it arrives, under the same custom-alert
            // rule as errors.
            if (SceneManager.top()?.customAlert == false) {
                AlertService.showVoiceTips(this@AbsMainActivity, asr, null, -1)
            }
        }

        override fun onRawResult(result: String, type: Int) {
            val scene = SceneManager.top()
            if (scene != null && !scene.customAlert) {
                AlertService.showVoiceTips(this@AbsMainActivity, result, null, -1)
                // Only type 1 results hide the tip after 1600 ms; tips for other types stay until
                // something else hides them.
                if (type == 1) {
                    mHandler.postDelayed(
                        { AlertService.hideVoiceTips(this@AbsMainActivity) }, 1600)
                }
            }
        }
    }

    private val voiceSourceReceiver = object :
        BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent
        ) {
            val source = intent
                .getIntExtra("EXTRA_VOICE_SOURCE_CHANGE", 0)
            VoiceManager.wakeUpExternal = source != 0
            VoiceManager.scoEnable = source == 2
            if (VoiceManager.scoEnable) {
                VoiceManager.stopRecordingDirectly()
            } else {
                VoiceManager.stopRecordingDirectlyAnsDisableSco()
            }
            if (VoiceManager.wakeUpExternal) {
                VoiceManager.disableWakeup()
            } else {
                mHandler.postDelayed({
                    VoiceManager.startRecording()
                    VoiceManager.enableWakeup()
                }, 1500)
            }
        }
    }

    /**
     * Logs out when told to close: opens login, clears the token and finishes, but leaves
     * UserManager.user unlike onNewIntent.
     */
    private inner class ExitReceiver : BroadcastReceiver() {
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            startActivity(
                Intent(
                    this@AbsMainActivity,
                    LoginActivity::class.java
                )
            )
            TokenUtil.setToken(null)
            finish()
        }
    }

    /**
     * Nullable because onCreate may return before creating them; onDestroy checks them before
     * unregistering.
     */
    private var exitReceiver: BroadcastReceiver? = null
    private var enterReceiver: BroadcastReceiver? = null

    private inner class EnterReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Starts MainActivity from the receiver's context, which needs the new-task flag.
            val i = Intent(context, MainActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(i)
        }
    }

    /**
     * Delivered on the main thread. locked makes repeated events harmless: several screen-on
     * events acquire once, and screen-off releases only while the lock is held.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScreenOnChanged(event: SettingsUtil.ScreenStatusMessageEvent) {
        if (event.screenOn) {
            if (!locked) {
                mWakeLock?.acquire()
            }
            locked = true
        } else {
            if (locked) {
                mWakeLock?.release()
                locked = false
            }
        }
    }

    fun setStatusBar() {
        ImmersionBar.with(this)
            .reset()
            .transparentStatusBar()
            .init()
    }

    /**
     * When record audio and phone state are both granted, it starts voice, syncs contacts without
     * showing a tips dialog and checks the music app; otherwise it shows the banner and asks for
     * both permissions.
     */
    fun checkRecordPermission() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED) &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            initVoice()
            checkContactsPermission(false)
            requestQqMusicAuth()
        } else {
            showNoRecordPermission()
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE), MY_PERMISSIONS_REQUEST_RECORD_AUDIO)
        }
    }

    /**
     * Permissions are requested only after the dialog is dismissed, in the order contacts, call
     * log, call phone, which fixes the result indexes 0, 1 and 2 read in
     * onRequestPermissionsResult.
     */
    private fun showContactsTips() {
        CommonDialog.show(supportFragmentManager, "重要提示",
            "为了提供语音电话服务，我们需要您授予读取通讯录、通话记录和拨号权限，请允许。",
            null, object : OnCommonDialogDismissListener {
                override fun onCommonDialogDismiss() {
                    ActivityCompat.requestPermissions(this@AbsMainActivity,
                        arrayOf(
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.READ_CALL_LOG,
                            Manifest.permission.CALL_PHONE), MY_PERMISSIONS_REQUEST_READ_CONTACTS)
                }
            }, false, 0, "去设置")
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The record branch continues only when every requested permission was granted; any denial
        // leaves the banner showing and asks for nothing further.
        if (requestCode == MY_PERMISSIONS_REQUEST_RECORD_AUDIO && grantResults.isNotEmpty()
            && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            checkRecordPermission()
        }
        // Each contacts-group result is checked by index. A denial without a rationale to show
        // means the system will not prompt again, so the app settings page opens, possibly once
        // for each denied permission.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_CONTACTS) {
            if (grantResults.isNotEmpty()) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    syncContacts()
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_CONTACTS)) {
                    toAppSettings()
                }
                if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    syncCallLog()
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_CALL_LOG)) {
                    toAppSettings()
                }
                if (grantResults[2] != PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CALL_PHONE)) {
                    toAppSettings()
                }
            }
        }

    }

    private fun checkContactsPermission(showTips: Boolean) {
        // Compares against PERMISSION_DENIED, so only all three granted triggers both syncs;
        // showTips decides whether a denial leads to the explanation dialog.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_DENIED &&
                ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_DENIED &&
                ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_DENIED) {
            syncContacts()
            syncCallLog()
        } else if (showTips) {
            showContactsTips()
        }
    }

    private fun syncContacts() {
        ContactsService.startContactsSync(this)
    }

    private fun syncCallLog() {
        ContactsService.startCallLogSync(this)
    }

    private val readContactsPermissionsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // A local request re-checks contact permissions and shows the tips dialog when any of the
        // three permissions is missing.
        override fun onReceive(context: Context?, intent: Intent?) {
            checkContactsPermission(true)
        }
    }
    /**
     * Empty hook that subclasses can override; nothing in this class calls it.
     */
    protected open fun onFirstInstallRecordGranted() {
    }

    protected fun checkSystemAlertWindow() {
        if (canDrawOverlays().not()) {
            // launchWhenResumed waits until the activity is resumed before showing the dialog;
            // pressing OK opens the overlay settings through requestCanDrawOverlays.
            lifecycleScope.launchWhenResumed {
                CommonDialog.show(supportFragmentManager,
                    "重要提示",
                    "为了友好显示语音识别内容，我们需要显示悬浮窗权限", object : OnOkButtonClickListener {
                    override fun onOkClick() {
                        requestCanDrawOverlays()
                    }
                }, null, false, 0, "去设置")
            }
        }
    }

    /**
     * Before Android M the overlay permission is granted at install, so it reports true.
     */
    protected fun canDrawOverlays() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Settings.canDrawOverlays(this)
    } else {
        true
    }

    fun requestQqMusicAuth() {
        // Fetches music settings from the server; Retrofit on Android runs these callbacks on the
        // main thread, where the dialogs can be shown.
        RetrofitManager.createService(
            RetrofitManager.URL,
            HttpService::class.java).qqMusic()
            .enqueue(object : Callback<QQMusicSettingsResponse> {
                override fun onResponse(
                    call: Call<QQMusicSettingsResponse>,
                    response: Response<QQMusicSettingsResponse>,
                ) {
                    // A successful response passes its install URL and blocked version list; a
                    // null body passes nulls, replacing the default URL. HTTP errors and failures
                    // use the defaults.
                    if (response.isSuccessful) {
                        val body = response.body()
                        val data = body?.data
                        showQQMusicTips(data?.installUrl, data?.invalidQQMusicVersions)
                    } else {
                        showQQMusicTips()
                    }
                }

                override fun onFailure(call: Call<QQMusicSettingsResponse>, t: Throwable) {
                    showQQMusicTips()
                }
            })
    }

    private fun showQQMusicTips(installUrl: String? = "https://www.wandoujia.com/apps/280003/history_v2270", invalidVersions: List<String>? = null) {
        // When the music app is missing, it sends the local install broadcast handled by
        // qqMusicReceiver, checks the overlay permission and stops.
        if (PlayerProxy.qqMusicInstalled(this).not()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("ACTION_INSTALL_QQ_MUSIC"))
            checkSystemAlertWindow()
            return
        }
        // Reached only after qqMusicInstalled is true; the installed versionName is then looked up
        // in the blocked list, and a match shows the reinstall dialog.
        val packageInfo = packageManager.getPackageInfo("com.tencent.qqmusic", 0)
        if (invalidVersions != null && packageInfo.versionName in invalidVersions) {
            QQMusicTipsDialog.show(supportFragmentManager,
                "提示",
                "请先卸载手机现有QQ音乐版本，安装小云助手指定的QQ音乐版本.登录后返回使用（优先下载豌豆荚安装勿选）。再重新打开App",
                object : OnOkButtonClickListener {
                    override fun onOkClick() {
                        // A null or blank server URL falls back to the built-in download link.
                        val uri =
                            if (installUrl.isNullOrBlank()) Uri.parse("https://www.wandoujia.com/apps/280003/history_v2270")
                            else Uri.parse(installUrl)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(
                                this@AbsMainActivity,
                                "暂无QQ音乐安装地址",
                                Toast.LENGTH_LONG)
                                .show()
                        }
                    }
                })
        } else {
            // Versions that are not blocked, or a null list, go straight to binding.
            bindQQMusic()
        }
    }

    private fun bindQQMusic() {
        val singleInstance = XiMaPlayManager.getInstance(this)
        // The callback is set before bindQQ is called; whether authorisation succeeds or fails, it
        // goes on to the overlay permission check.
        singleInstance.setAIDLAuthCallback(object : QQMusicManager.NeedStartAIDLAuth {
            override fun authResultcallback(ifsuccess: Boolean) {
                Log.d(TAG, "request MusicAuth $ifsuccess")
                checkSystemAlertWindow()
            }
        })
        singleInstance.qqMusicManager.bindQQ()
    }

    private fun hideNoRecordPermission() {
        // Hides the banner only when overlays are also allowed; otherwise it keeps the banner and
        // changes its text to ask for the overlay permission.
        if (canDrawOverlays()) {
            noRecordPermissionView?.visibility = View.GONE
            DiagnosisUtils.write(TAG, "获取到录音权限")
        } else {
            findViewById<TextView>(com.draroren.carassist.bt.R.id.tv_no_record_permission).text =
                "没有悬浮窗权限，点此授权"
        }
    }

    private fun showNoRecordPermission() {
        noRecordPermissionView?.visibility = View.VISIBLE
        DiagnosisUtils.write(TAG,
            "没有录音权限")
    }

    protected fun initVoice() {
        hideNoRecordPermission()
        // A saved choice of -1, or no preferences, falls back to the company wakeupStyle: 2 gives
        // pos 1, 3 gives pos 2, anything else (including null) gives 0. For example, style 3 gives
        // pos 2, which sets both wakeUpExternal and scoEnable.
        var pos = voiceSelectSharedPreferences?.getInt("voice_select_item_position", -1)
            ?: -1
        if (pos == -1) {
            pos = when (CompanySettingsHelper.obtainSettings(this)?.wakeupStyle) {
                2 -> {
                    1
                }
                3 -> {
                    2
                }
                else -> {
                    0
                }
            }
        }
        DiagnosisUtils.write(TAG, "拾音音源：$pos")
        VoiceManager.wakeUpExternal = (pos != 0)
        VoiceManager.scoEnable = (pos == 2)
        VoiceManager.voiceIncomingPhone = SettingsUtil.enableVoiceIncomingPhone
        // The startup greeting comes from the intent that launched this activity, and it can be
        // null.
        val t = intent?.getStringExtra("startup_greeting")
        VoiceManager.init(applicationContext, t, UserManager.user?.uuid)
    }

    protected fun isLocationServiceOn(): Boolean {
        // Uses UserManager.context rather than this activity; on Android P and later a null
        // context gives a null manager and a false result.
        val locationManager = UserManager.context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (locationManager?.isLocationEnabled == true) {
                return true
            }
        } else {
            if (Settings.Secure.getInt(UserManager.context?.contentResolver, Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF) {
                return true
            }
        }
        return false
    }

    private val locationPermissionsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action) {
                "ACTION_LOCATION_SERVICE" -> {
                    // Opens the location settings 2500 ms after the request.
                    Handler(Looper.getMainLooper()).postDelayed({
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }, 2500)
                }
                "ACTION_LOCATION_PERMISSIONS" -> {
                    // Asks for coarse and fine location under request code 2023.
                    ActivityCompat.requestPermissions(
                        this@AbsMainActivity,
                        arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION), 2023)
                }
            }
        }
    }

    private val qqMusicReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, i: Intent?) {
            // The dialog waits until the activity is resumed; OK opens the store page through a
            // market URI, and a device with no store app gets a toast.
            lifecycleScope.launchWhenResumed {
                CommonDialog.show(this@AbsMainActivity.supportFragmentManager,
                    "重要提示",
                    "尚未安装QQ音乐，不能语音点歌，点击确定去安装，或返回稍后自行安装",
                    object : OnOkButtonClickListener {
                        override fun onOkClick() {
                            try {
                                val uri =
                                    Uri.parse("market://details?id=com.tencent.qqmusic")
                                val intent = Intent(Intent.ACTION_VIEW, uri)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                Toast.makeText(
                                    this@AbsMainActivity,
                                    "请先安装应用市场", Toast.LENGTH_LONG)
                                    .show()
                            }
                        }
                    }
                )
            }
        }
    }

    protected fun toAppSettings() {
        // Opens this app's system details page as a new task, where the user can grant permissions
        // the system will no longer ask for.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the local receivers registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(voiceSourceReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationPermissionsReceiver)
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(readContactsPermissionsReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(qqMusicReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(recordPermissionsReceiver)
        PlayerProxy.destroy()
        // Releases the wake lock only while it is held, then resets the wakeup setting and clears
        // the voice scene stack.
        if (locked) {
            mWakeLock?.release()
            locked = false
        }
        EventBus.getDefault().unregister(this)
        VoiceManager.destroy()
        SettingsUtil.voiceWakeup = true
        SceneManager.clear()
        DiagnosisUtils.destroy()
        // Receivers are not registered when onCreate returned early on a restored state
        enterReceiver?.let { unregisterReceiver(it) }
        exitReceiver?.let { unregisterReceiver(it) }
        // pageReceiver is registered right after exitReceiver in onCreate, so a non-null
        // exitReceiver also means pageReceiver was registered.
        exitReceiver?.let { unregisterReceiver(pageReceiver) }
    }

    companion object {
        /**
         * 调用联系人权限标志码
         */
        const val MY_PERMISSIONS_REQUEST_READ_CONTACTS = 700
        /**
         * Request code for record audio plus phone state; onRequestPermissionsResult tells it
         * apart from the contacts code 700.
         */
        const val MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 600

        /**
         * Tag used by the log calls and the DiagnosisUtils writes in this class.
         */
        const val TAG = "MainActivity"
    }
}
