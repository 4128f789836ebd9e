/*
 * Hosts the shared start-up, permission, voice and wake-lock logic for the main screen that
 * subclasses build on. After onCreate sets up the player, wake lock, receivers and EventBus, a
 * permission result from a home fragment starts a chain. Voice permissions lead to the contacts
 * permissions, those lead to the music config fetch, then the music app checks, music auth and
 * finally the overlay prompt. Each step runs only after the previous one's dialog or callback. The
 * voice wake and sleep listeners share resumeAfterVoice and musicPaused so music that was
 * force-paused for a voice session is resumed only if no voice command paused it.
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
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import cn.eltalor.carassist.R
import cn.eltalor.outsource.LoginActivity
import cn.eltalor.outsource.LogoActivity

import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager
import com.draroren.ag35.remotekey.qq.QQMusicManager
import com.draroren.ag35.remotekey.wx.WeChatNewService
import com.draroren.ag35.remotekey.wx.WechatAccessibilityController
import com.draroren.carassist.api.QqMusicResponse
import com.draroren.carassist.api.UserService
import com.draroren.carassist.bt.dialog.CommonDialogFragment
import com.draroren.carassist.bt.dialog.ConfirmListener
import com.draroren.carassist.bt.dialog.DismissListener
import com.draroren.carassist.bt.net.ApiClient
import com.draroren.carassist.bt.net.TokenStore
import com.draroren.carassist.bt.user.UserCache
import com.draroren.carassist.bt.common.util.ActivityTracker
import com.draroren.carassist.bt.company.CompanyStore
import com.draroren.carassist.bt.contacts.ContactsService
import com.draroren.carassist.bt.home.AbsHomeFragment
import com.draroren.carassist.bt.voice.AlertService
import com.draroren.carassist.bt.voice.Semanteme
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.scene.SceneManager
import com.draroren.carassist.bt.wechat.QqMusicTipsDialog
import com.draroren.carassist.bt.wechat.WechatMessageNotificationListenerService
import com.draroren.carassist.settings.SettingsUtil
import com.draroren.carassist.wechat.database.DatabaseManager
import com.draroren.multimedia.PlayerProxy

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("DEPRECATION")
abstract class MainActivityBase : AppCompatActivity(), View.OnClickListener,
    AbsHomeFragment.PermissionResultListener {

    // 接收页面指令的广播
    private var pageReceiver: BroadcastReceiver? = null
    /**
     * Created and registered in onCreate and unregistered in onDestroy; the null check there
     * covers a destroy that never reached registration.
     */
    private var enterMainReceiver: BroadcastReceiver? = null
    private var closeMainReceiver: BroadcastReceiver? = null
    /**
     * Built together with pageReceiver by initPageReceiver; onResume registers pageReceiver only
     * when this filter is non-null.
     */
    private var pageFilter: IntentFilter? = null

    /**
     * Created with reference counting off, so a single release frees it no matter how many
     * acquires came before; screenOn records whether it is currently held.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private var screenOn = false

    /**
     * Per-company preferences file read by initVoice; the name joins the package name and the
     * stored company id, and with no company the id part is the text "null".
     */
    private var preferences: SharedPreferences? = null
    // 唤醒时强制暂停了音乐，休眠后需要恢复
    private var resumeAfterVoice = false
    // 语音指令要求暂停音乐，休眠后不恢复
    private var musicPaused = false

    /**
     * Builds the receiver and its filter but does not register them; registration is left to
     * onResume.
     */
    fun initPageReceiver() {
        pageReceiver = OpenPageReceiver()
        pageFilter = IntentFilter().apply {
            addAction("com.voice.openpage")
        }
    }

    override fun onResume() {
        super.onResume()
        pageFilter?.let {
            // Registers the page receiver with the activity context, and it is unregistered only
            // in onDestroy.
            ContextCompat.registerReceiver(this, pageReceiver, it, ContextCompat.RECEIVER_NOT_EXPORTED)
        }
        // Starts the notification listener service three seconds after each resume, on the
        // main-looper handler.
        handler.postDelayed({
            startWechatListener()
        }, 3000)
    }

    private fun startWechatListener() {
        val intent = Intent(this, WechatMessageNotificationListenerService::class.java)
        startService(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null saved state means the activity is being recreated, so it relaunches
        // LogoActivity in a cleared task and skips all setup below.
        if (savedInstanceState != null) {
            val intent = Intent(this, LogoActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            return
        }
        initBluetooth()
        PlayerProxy.init(this)
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager?
        wakeLock = powerManager?.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Main:WakeLock")
        wakeLock?.setReferenceCounted(false)
        // Called directly rather than through EventBus, since this object is not registered yet;
        // it acquires the wake lock when the always-on setting is set.
        if (SettingsUtil.screenAlwaysOn) {
            onScreenOnChanged(SettingsUtil.ScreenStatusMessageEvent(true))
        }
        preferences = getSharedPreferences("${packageName}.${CompanyStore.getCompany(this)?.companyId}.companySettings", Context.MODE_PRIVATE)
        createNotificationChannels()
        VoiceManager.addWakeupListener(wakeupListener)
        VoiceManager.appendNlpResultListener(nlpListener)
        initPageReceiver()
        // Registration lets onScreenOnChanged receive later screen-status events on the main
        // thread.
        EventBus.getDefault().register(this)
        closeMainReceiver = CloseMainReceiver()
        ContextCompat.registerReceiver(this, closeMainReceiver, IntentFilter("com.draroren.carassist.closeMainActiivty"),
            ContextCompat.RECEIVER_NOT_EXPORTED)
        enterMainReceiver = EnterMainReceiver()
        ContextCompat.registerReceiver(this, enterMainReceiver, IntentFilter("com.draroren.carassist.enterMainActiivty"),
            ContextCompat.RECEIVER_NOT_EXPORTED)
        DatabaseManager.init(this)
        WechatAccessibilityController.getInstance().init(applicationContext)
        WechatAccessibilityController.getInstance().start()
        startService(Intent(this, WeChatNewService::class.java))
        // Both local receivers are removed in onDestroy; voiceSourceReceiver switches wake mode
        // and contactsPermissionReceiver reruns the permission chain.
        LocalBroadcastManager.getInstance(this).registerReceiver(voiceSourceReceiver, IntentFilter("ACTION_VOICE_SOURCE_CHANGE"))
        LocalBroadcastManager.getInstance(this).registerReceiver(contactsPermissionReceiver, IntentFilter("ACTION_READ_CONTACTS_PERMISSIONS"))
    }


    /**
     * Forwards a voice "open page" request to MainActivity, copying the "page" extra, which may be
     * null, unchanged.
     */
    private inner class OpenPageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "com.voice.openpage") {
                val page = intent.getStringExtra("page")
                Log.d("MainActivity", "[onReceive] action=" + intent.action + " page=" + page)
                val intent1 = Intent()
                intent1.setClass(this@MainActivityBase, MainActivity::class.java)
                intent1.putExtra("page", page)
                this@MainActivityBase.startActivity(intent1)
            }
        }
    }

    /**
     * Sends the user back to login and clears the stored token, but, unlike onNewIntent's logout,
     * it leaves the cached user in place.
     */
    private inner class CloseMainReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            startActivity(Intent(this@MainActivityBase, LoginActivity::class.java))
            TokenStore.setToken(null)
            finish()
        }
    }

    private inner class EnterMainReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val intent1 = Intent(context, MainActivity::class.java)
            // The start comes from the receiver's context, so the new-task flag is added.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent1)
        }
    }

    private fun createNotificationChannels() {
        // Channels exist only from API 26, so older versions skip this and nothing else here
        // depends on the channels.
        if (Build.VERSION.SDK_INT >= 26) {
            // 录音管理
            val micChannel = NotificationChannel(CHANNEL_VOICE_RECORD_MANAGER, "录音管理", NotificationManager.IMPORTANCE_LOW)
            val bluetoothChannel = NotificationChannel(CHANNEL_BLUETOOTH_MANAGER, "蓝牙管理", NotificationManager.IMPORTANCE_LOW)
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannels(listOf(micChannel, bluetoothChannel))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScreenOnChanged(event: SettingsUtil.ScreenStatusMessageEvent) {
        if (event.screenOn) {
            if (!screenOn) {
                wakeLock?.acquire()
            }
            screenOn = true
        } else {
            if (screenOn) {
                wakeLock?.release()
            }
            screenOn = false
        }
    }

    private fun initBluetooth() {
        ActivityTracker.attach(this)
        ActivityTracker.detach(this)
    }

    /**
     * Callback from a home fragment; every permission result simply restarts the chain at
     * checkPermissions.
     */
    override fun onPermissionResults(checkedPermissions: Map<String, Int>) {
        checkPermissions()
    }

    /**
     * Step one of the chain: if either voice permission is denied (-1) it asks for both under code
     * 600, otherwise it sets up voice and moves on to contacts.
     */
    private fun checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == -1
            || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == -1) {
            val permissions = arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE)
            ActivityCompat.requestPermissions(this, permissions, 600)
        } else {
            initVoice()
            checkContactsPermissions()
        }
    }

    /**
     * Shows the contacts rationale and, only when the dialog is dismissed, requests contacts, call
     * log and call permissions under code 700. The first-install flag is read and then cleared, so
     * the final argument is false on the first call and true on every later one.
     */
    private fun showContactsPermissionDialog() {
        val sharedPreferences =
            getSharedPreferences("first_install", Context.MODE_PRIVATE)
        val isFirst = sharedPreferences.getBoolean("first_install", true)
        if (isFirst) {
            sharedPreferences.edit().putBoolean("first_install", false).apply()
        }
        CommonDialogFragment.show(supportFragmentManager, "提示",
            "为了提供语音电话服务，我们需要您授予读取通讯录、通话记录和拨号权限，请在接下来的对话框中点击允许。通讯录和通话记录仅用于语音拨号匹配。",
            null, object : DismissListener {
                override fun onDismiss() {
                    val permissions = arrayOf(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_CALL_LOG,
                        Manifest.permission.CALL_PHONE)
                    ActivityCompat.requestPermissions(this@MainActivityBase, permissions, 700)
                }
            }, !isFirst)
    }

    /**
     * Step two of the chain: any denied permission leads to the rationale dialog; with all three
     * granted it loads contacts and call logs and goes straight on to the music config.
     */
    private fun checkContactsPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == -1
            || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == -1
            || ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == -1) {
            showContactsPermissionDialog()
        } else {
            loadContacts()
            loadCallLogs()
            fetchMusicConfig()
        }
    }

    private fun loadContacts() {
        ContactsService.loadContacts(this)
    }

    private fun loadCallLogs() {
        ContactsService.loadCallLogs(this)
    }

    /**
     * Last step of the chain; it prompts only on API 23+ when overlay drawing is not yet allowed,
     * and on confirm opens the system overlay settings for this package.
     */
    private fun showOverlayPermissionDialog(){
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            CommonDialogFragment.show(supportFragmentManager, "提示",
                "为了友好显示语音识别内容，我们需要显示悬浮窗权限", object : ConfirmListener {
                    override fun onConfirm() {
                        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.data = Uri.parse("package:$packageName")
                        startActivity(intent)
                    }
                })
        }
    }

    override fun onClick(view : View?){
        when (view?.id) {

        }
    }

    /**
     * Fetches the music install URL and blocked versions from the server; an unsuccessful response
     * or a failure calls showQQMusicTips with its defaults, so the chain continues either way.
     */
    private fun fetchMusicConfig(){
        val call = ApiClient.createService(ApiClient.getBaseUrl(), UserService::class.java).qqMusicInfo
        call.enqueue(object : Callback<QqMusicResponse> {
            override fun onResponse(call: Call<QqMusicResponse>, response: Response<QqMusicResponse>) {
                if (response.isSuccessful){
                    // A successful response with an empty body gives null version data, so both
                    // arguments are null and the confirm handlers use the fixed fallback address.
                    val version = response.body()?.data
                    showQQMusicTips(version?.installUrl, version?.invalidQqMusicVersions)
                }else{
                    showQQMusicTips()
                }
            }

            override fun onFailure(call: Call<QqMusicResponse>, t: Throwable) {
                showQQMusicTips()
            }
        })
    }

    /**
     * Three outcomes. With the music app missing, an install prompt appears and its dismissal
     * continues to the overlay dialog. With the installed versionName in the blocked list, a
     * reinstall prompt appears that has no dismiss listener, so the overlay step is not reached
     * from here. Otherwise it moves on to music auth.
     */
    private fun showQQMusicTips(installUrl:String? = "https://www.wandoujia.com/apps/280003/history_v2270", invalidQqMusicVersions:List<String>? = null){
        if (!PlayerProxy.qqMusicInstalled(this)) {
            QqMusicTipsDialog.show(supportFragmentManager, "提示", "我们使用QQ音乐播放您点播的音乐，请点击确定下载QQ音乐官方指定版本。下载登录后使用（优先下载豌豆荚安装勿选）。再重新启动App",
                object : ConfirmListener {
                    override fun onConfirm() {
                        // Null or blank installUrl falls back to the fixed address; an
                        // ActivityNotFoundException, meaning nothing can open the link, is turned
                        // into a toast.
                        val uri : Uri = if (installUrl.isNullOrBlank())
                            Uri.parse("https://www.wandoujia.com/apps/280003/history_v2270")
                        else Uri.parse(installUrl)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        try {
                            startActivity(intent)
                        } catch (e : ActivityNotFoundException) {
                            Toast.makeText(this@MainActivityBase, "暂无QQ音乐安装地址", Toast.LENGTH_LONG).show()
                        }
                    }
                }, object : DismissListener {
                    override fun onDismiss() {
                        showOverlayPermissionDialog()
                    }
                })
            return
        }

        val packageInfo = packageManager.getPackageInfo("com.tencent.qqmusic", 0)
        // The comparison is exact on versionName; a null list or a version not in it skips this
        // branch.
        if (invalidQqMusicVersions?.contains(packageInfo.versionName) == true) {
            QqMusicTipsDialog.show(supportFragmentManager, "提示",
                "请先卸载手机现有QQ音乐版本，安装小云助手指定的QQ音乐版本.登录后返回使用（优先下载豌豆荚安装勿选）。再重新打开App",
                object : ConfirmListener {
                    override fun onConfirm() {
                        val uri : Uri = if (installUrl.isNullOrBlank())
                            Uri.parse("https://www.wandoujia.com/apps/280003/history_v2270")
                        else Uri.parse(installUrl)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        try {
                            startActivity(intent)
                        } catch (e : ActivityNotFoundException) {
                            Toast.makeText(this@MainActivityBase, "暂无QQ音乐安装地址", Toast.LENGTH_LONG).show()
                        }
                    }
                })
            return
        }
        requestQqMusicAuth()
    }

    /**
     * Registers the auth callback before bindQQ is called, so the result is not missed; either
     * result ends at the overlay dialog, directly when granted or after the denial dialog is
     * dismissed.
     */
    private fun requestQqMusicAuth() {
        val musicPlayer: XiMaPlayManager = XiMaPlayManager.getInstance(this)
        musicPlayer.setAIDLAuthCallback(object : QQMusicManager.NeedStartAIDLAuth {
            override fun authResultcallback(auth: Boolean) {
                Log.d("MainActivity", "request MusicAuth $auth")
                if (auth) {
                    showOverlayPermissionDialog()
                } else {
                    CommonDialogFragment.show(supportFragmentManager, "提示",
                        "QQ音乐未授权，无法播放歌曲", null, object : DismissListener {
                            override fun onDismiss() {
                                showOverlayPermissionDialog()
                            }
                        })
                }
            }
        })
        musicPlayer.qqMusicManager.bindQQ()
    }

    /**
     * Picks the wake mode: a stored position wins, otherwise the company's wakeupStyle maps 2 to
     * 1, 3 to 2 and anything else, null included, to 0. Example: no stored value and wakeupStyle 3
     * gives position 2, so serviceWakeEnabled and interruptible are both true.
     */
    private fun initVoice() {
        var selectedPosition = preferences?.getInt("voice_select_item_position", -1) ?: -1
        if (selectedPosition == -1) {
            selectedPosition =  when(CompanyStore.getCompanySettings(this)?.wakeupStyle){
                2 -> 1
                3 -> 2
                else -> 0
            }
        }
        VoiceManager.serviceWakeEnabled = (selectedPosition != 0)
        VoiceManager.interruptible = (selectedPosition == 2)
        VoiceManager.wakeupEnabled = SettingsUtil.enableVoiceIncomingPhone
        // The startup greeting comes from the launching intent's extra and the name from the
        // cached user; either may be null.
        VoiceManager.init(applicationContext, intent?.getStringExtra("startup_greeting"), UserCache.getCachedUser()?.name)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            600 -> {
                // Code 600 asked for two permissions; 0 is the granted value, and voice starts
                // only when both are granted. Either way the chain continues to contacts.
                if (grantResults.isNotEmpty() && grantResults[0] == 0 && grantResults[1] == 0) {
                    initVoice()
                } else {
                    showRecordPermissionDenied()
                }
                checkContactsPermissions()
            }

            700 -> {
                if (grantResults.isNotEmpty()) {
                    // Index 0 is contacts and index 1 is call log, matching the request order; the
                    // call permission at index 2 is not examined here.
                    if (grantResults[0] == 0) {
                        loadContacts()
                    }
                    if (grantResults[1] == 0) {
                        loadCallLogs()
                    }
                }
                // The music config fetch runs whatever was granted, so the chain always reaches
                // the music checks.
                fetchMusicConfig()
            }
        }
    }

    private fun showRecordPermissionDenied() {
        Toast.makeText(this, "需要录音权限才能使用语音功能", Toast.LENGTH_LONG).show()
    }

    /**
     * A logout intent clears both the cached user and the token before finishing, sending the user
     * to login.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.getBooleanExtra("extra_logout", false) == true) {
            startActivity(Intent(this, LoginActivity::class.java))
            UserCache.setCachedUser(null)
            TokenStore.setToken(null)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(voiceSourceReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contactsPermissionReceiver)
        PlayerProxy.destroy()
        // Releases the wake lock only if it is held, keeping screenOn and the lock consistent.
        if (screenOn) {
            wakeLock?.release()
            screenOn = false
        }
        EventBus.getDefault().unregister(this)
        VoiceManager.destroy()
        // Resets the voice wakeup setting to true on the way out, after the voice engine and
        // scenes are torn down.
        SettingsUtil.setVoiceWakeup(true)
        SceneManager.clearScenes()
        pageReceiver?.let { unregisterReceiver(it) }
        enterMainReceiver?.let { unregisterReceiver(it) }
        closeMainReceiver?.let { unregisterReceiver(it) }
    }

    /**
     * Main-looper handler used for every delayed step in this class, so the posted blocks run on
     * the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Wakeup handler that returns null on every path; it acts only while VoiceManager.isAutoListen
     * is set.
     */
    private val wakeupListener = object : VoiceManager.OnWakeupListener {
        override fun onWakeup(): String? {
            if (!VoiceManager.isAutoListen) {
                return null
            }
            // Both checks need a top scene: with none, isCustomAlert compares as null, not false,
            // so the default tips are skipped.
            if (SceneManager.getTopScene()?.isDefaultTips == true
                && SceneManager.getTopScene()?.isCustomAlert == false) {
                AlertService.showDefaultVoiceTips(this@MainActivityBase)
            }
            // Checks playback 500 ms after wakeup and force-pauses it, setting resumeAfterVoice so
            // onSleep knows to resume.
            handler.postDelayed({
                if (PlayerProxy.getPlaying()) {
                    Log.e("MainActivity", "Still has music playing, force pause!")
                    PlayerProxy.pausePlay()
                    resumeAfterVoice = true
                }
            }, 500)
            return null
        }

        // Hides the tips and resets resumeAfterVoice at once, while the resume itself runs 500 ms
        // later and is skipped if a voice command set musicPaused during the session.
        override fun onSleep() {
            AlertService.hideVoiceTips(this@MainActivityBase)
            if (resumeAfterVoice) { handler.postDelayed({
                    if (!musicPaused) {
                        Log.e("MainActivity", "Force pause before,resume now!")
                        PlayerProxy.resumePlay()
                    }
                    // Cleared whenever a resume was scheduled, so a pause command affects only the
                    // current voice session.
                    musicPaused = false
                }, 500)
            }
            resumeAfterVoice = false
        }
    }

    /**
     * Listens for NLP and ASR events; onNlpResult returns false on every path.
     */
    private val nlpListener = object : VoiceManager.OnNlpResultListener {
        override fun onNlpResult(result: Semanteme): Boolean {
            // Only the action 7 with intent 12 pair sets musicPaused, which stops onSleep from
            // resuming music.
            if (result.action == 7 && result.intent == 12) {
                Log.v("MainActivity","Action music pause")
                musicPaused = true
            }
            return false
        }

        override fun onAsrError(errorCode: Int) {
            // Codes 70911 and 2002 share the server-connection message, -1008 gets the engine
            // message, 4002 is ignored, and any other code shows a generic tip in a fixed color.
            when (errorCode) {
                70911 -> {
                    Toast.makeText(this@MainActivityBase, R.string.app_asr_engine_server_connect_error, Toast.LENGTH_LONG).show()
                }

                -1008 -> {
                    Toast.makeText(this@MainActivityBase, R.string.app_asr_engine_error, Toast.LENGTH_LONG).show()
                }

                2002 -> {
                    Toast.makeText(this@MainActivityBase, R.string.app_asr_engine_server_connect_error, Toast.LENGTH_LONG).show()
                }

                4002 -> {
                    // do nothing
                }

                else -> {
                    // Shown only when a top scene exists and does not use a custom alert, matching
                    // the checks in the other ASR callbacks.
                    if (SceneManager.getTopScene()?.isCustomAlert == false) {
                        AlertService.showVoiceTips(this@MainActivityBase, getString(R.string.app_asr_error),
                            null, Color.parseColor("#045877"))
                    }
                }
            }
        }

        override fun onAsrMiddleResult(asr: String) {
            super.onAsrMiddleResult(asr)
            if (SceneManager.getTopScene()?.isCustomAlert == false) {
                AlertService.showVoiceTips(this@MainActivityBase, asr, null, -1)
            }
        }

        // Shows each raw result in the tips; when isLast is 1, it hides them 1600 ms later so the
        // final text stays visible briefly.
        override fun onRawResult(result: String, isLast: Int) {
            if (SceneManager.getTopScene()?.isCustomAlert == false) {
                AlertService.showVoiceTips(this@MainActivityBase, result, null, -1)
                if (isLast == 1) {
                    handler.postDelayed({
                        AlertService.hideVoiceTips(this@MainActivityBase)
                    }, 1600)
                }
            }
        }
    }

    /**
     * Applies the same 0/1/2 mapping as initVoice, with a missing extra read as 0. Source 0
     * resumes recording and, after 1500 ms, starts recording and wakeup. Source 1 resumes
     * recording and stops wakeup. Source 2 pauses recording and stops wakeup.
     */
    private val voiceSourceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val voiceSource = intent.getIntExtra("EXTRA_VOICE_SOURCE_CHANGE", 0)
            VoiceManager.serviceWakeEnabled = (voiceSource != 0)
            VoiceManager.interruptible = (voiceSource == 2)
            if (VoiceManager.interruptible) {
                VoiceManager.pauseRecording()
            } else {
                VoiceManager.resumeRecording()
            }

            if (VoiceManager.serviceWakeEnabled) {
                VoiceManager.stopWakeup()
            } else {
                handler.postDelayed({
                    VoiceManager.startRecording()
                    VoiceManager.startWakeup()
                }, 1500)
            }
        }
    }

    /**
     * Any broadcast with this action restarts the permission chain from the voice-permission step.
     */
    private val contactsPermissionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            checkPermissions()
        }
    }

    /**
     * Channel ids passed to NotificationChannel in createNotificationChannels.
     */
    companion object {
        private const val CHANNEL_VOICE_RECORD_MANAGER: String = "CHANNEL_VOICE_RECORD_MANAGER"
        private const val CHANNEL_BLUETOOTH_MANAGER: String = "CHANNEL_BLUETOOTH_MANAGER"
    }
}
