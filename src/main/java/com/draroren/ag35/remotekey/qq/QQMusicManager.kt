/*
 * Connects to the installed QQ Music app over its bound AIDL service, authenticates this app with
 * it, and forwards playback control, library queries and favourites to it, reporting results
 * through callback interfaces. Control flows from bindQQ to bindQQMusicApiService;
 * onServiceConnected then calls sayHi, whose reply goes through commonOpen, which may start caller
 * verification or login. The verification and login results come back through a broadcast
 * receiver. Shared state fields, chiefly bindFlag, userCancel, tryconnectTime and authTime, decide
 * whether a request runs at once or goes back through bindQQ to be retried. onDestroy resets that
 * state and releases the binding and the receiver.
 */
package com.draroren.ag35.remotekey.qq

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.RemoteException
import android.util.Log
import android.widget.Toast
import com.google.gson.JsonParser
import com.draroren.ag35.remotekey.qq.openid.OpenIDHelper
import com.tencent.qqmusic.third.api.contract.CommonCmd
import com.tencent.qqmusic.third.api.contract.Data
import com.tencent.qqmusic.third.api.contract.IQQMusicApi
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback
import com.tencent.qqmusic.third.api.contract.IQQMusicApiEventListener
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Acts as the ServiceConnection for its own bindService call, so onServiceConnected and
 * onServiceDisconnected drive the connection state. The constructor creates a Handler on the
 * calling thread's Looper, so it must run on a thread that has one, normally the main thread.
 */
class QQMusicManager(private var mContext: Context) : ServiceConnection {
    /**
     * Assigned in init and registered on the application context; haveRegistReceiver tracks
     * whether it is currently registered, so register and unregister stay paired.
     */
    private var m_Receiver: BroadcastReceiver
    /**
     * Prefix of the timeout toasts in both bindQQ overloads; it becomes the connected text in
     * onServiceConnected and the disconnected text in onDestroy.
     */
    private var connectStatus: String = "未连接QQ音乐"
    /**
     * Cleared once bindQQ runs out of attempts without a binding, and set again in
     * onServiceConnected.
     */
    var canbindFlag: Boolean = true
    /**
     * Authorisation state shared by every method. It starts at 1 and commonOpen moves it to 2
     * after a good reply; 3 comes after a login-success broadcast or a favourite check; -2 and -3
     * mark a failed or abandoned authorisation or login. Every playback and query method runs only
     * when bindFlag is set and this is not 1; otherwise it goes through bindQQ.
     */
    var userCancel: Int = 1

    lateinit var handler: Handler
    var haveQQApp: Boolean = false
    /**
     * Attempt counter for both bindQQ overloads. Each request that gets a reply resets it to 0, so
     * the limit applies only to attempts made in a row without a reply.
     */
    var tryconnectTime: Int = 0
    /**
     * True only between onServiceConnected and onDestroy; it is the "connected" half of the gate
     * that each request checks.
     */
    var bindFlag: Boolean = false
    /**
     * Holds what bindService returned, so onDestroy calls unbindService only after a bind request
     * that the system accepted.
     */
    private var bindRequested = false
    /**
     * When set before onDestroy, the code -100 disconnect report to qqMusicCallBack is skipped;
     * onDestroy clears it again, so it applies to a single teardown.
     */
    var handCloseFlag: Boolean = false
    var haveRegistReceiver: Boolean = false
    /**
     * Last result code seen by commonOpen, overwritten by each reply that passes through it.
     */
    var code: Int = 0
    /**
     * Latest playback state from QQ Music. The progress timer only advances while it equals 4.
     */
    private var curPlayState: Int = 0
    /**
     * Progress in the units produced by dividing QQ Music's raw time by 1000; the timer adds 1 to
     * it each second.
     */
    private var curPlayTime: Long = 0
    private var totalPlayTime: Long = 0
    var currentPlayIndex: Int = 0

    private var havecallLogin: Boolean = false//调起登录的标志，防止二次调用，封闭回调之后，赋值false
    /**
     * Set from the return value of rpc_verifyRequest; while it is false, a code 5 reply makes
     * commonOpen request verification again.
     */
    private var haveverifyed: Boolean = false//是否已发起身份验证
    /**
     * When set, aIDLAuth and the failure paths of bindQQ, sayHi and the receiver report through
     * it; when null, sayHi falls back to startAIDLAuth.
     */
    var needStartAIDLAuth: NeedStartAIDLAuth? = null
    /**
     * openId and openToken come from a verified requestAuth reply. Both must be non-empty before
     * user song lists, favourite checks or favourite changes are sent; onDestroy clears them.
     */
    private var openId: String? = null
    private var openToken: String? = null
    /**
     * Raw binder from the last onServiceConnected; qqmusicApi wraps the same object.
     */
    var pi: IBinder? = null
    private var qqMusicCallBack: QQMusicCallBack? = null
    private var qqmusicApi: IQQMusicApi? = null
    private val curFolderlist: ArrayList<Data.FolderInfo> = arrayListOf()
    private var curSonglist: ArrayList<Data.Song> = arrayListOf()
    /**
     * Song mids of the last list sent to playSongMidAtIndex; playAtIndex and the skip fallbacks
     * replay from it.
     */
    private var midList: ArrayList<String> = arrayListOf()

    /**
     * Counts handshake retries in sayHi; values above 8 end the handshake, and the receiver
     * restarts it from 0.
     */
    var authTime: Int = 0
    /**
     * Counts the one-second retries in aIDLAuth while QQ Music still reports that login is needed.
     */
    var loginTime: Int = 0

    /**
     * Asks QQ Music for an openId and openToken and passes true to finishBlock only when the reply
     * decrypts and its sign checks out. It is used on demand by the user-data methods and by sayHi
     * when needStartAIDLAuth is null. It does nothing, and finishBlock is never called, while
     * qqmusicApi is null.
     */
    @Throws(RemoteException::class)
    private fun startAIDLAuth(finishBlock: (Boolean) -> Unit) {
        // The current time in milliseconds is encrypted as the request payload.
        val encryptString =
            OpenIDHelper.getEncryptString(System.currentTimeMillis().toString())
        val bundle = Bundle()
        bundle.putString("encryptString", encryptString)
        qqmusicApi?.executeAsync("requestAuth", bundle, object : IQQMusicApiCallback.Stub() {
            override fun onReturn(p0: Bundle) {
                // Any verification or login that the reply code calls for is handled first, before
                // the code is inspected here.
                commonOpen(p0)
                val code = p0.getInt("code")
                Log.d("李", "授权startAIDLAuth$code")
                if (code == 0) {
                    var isSuccess = false
                    val result = OpenIDHelper.decryptQQMEncryptString(
                        p0.getString("encryptString")
                    )
                    if (result != null) {
                        // org.json getString throws when a key is absent, so sign, nonce, openId,
                        // openToken and expireTime must all be present in the decrypted object.
                        val obj = JSONTokener(result).nextValue()
                        val jsonObject = obj as JSONObject
                        // The sign is checked against the nonce; only a passing check stores the
                        // credentials, so a failed check leaves any earlier openId and openToken
                        // in place.
                        isSuccess = OpenIDHelper.checkQMSign(
                            jsonObject.getString("sign"),
                            jsonObject.getString("nonce")
                        )
                        if (isSuccess) {
                            //sign验证通过
                            openId = jsonObject.getString("openId")
                            openToken = jsonObject.getString("openToken")
                            val expireTime =
                                jsonObject.getString("expireTime")
                        }
                    }
                    // A decrypt that returns null also ends here, with false.
                    finishBlock(isSuccess)
                } else {
                    //授权失败处理
                    finishBlock(false)
                }
            }
        })
    }

    /**
     * Same requestAuth exchange as startAIDLAuth, but the result goes to needStartAIDLAuth, and
     * userCancel and loginTime are updated on the way.
     */
    fun aIDLAuth() {
        val encryptString =
            OpenIDHelper.getEncryptString(System.currentTimeMillis().toString())
        val bundle = Bundle()
        bundle.putString("encryptString", encryptString)
        qqmusicApi?.executeAsync("requestAuth", bundle, object : IQQMusicApiCallback.Stub() {
            override fun onReturn(p0: Bundle) {
                commonOpen(p0)
                val code = p0.getInt("code")
                Log.d("李", "授权aIDLAuth$code")
                if (code == 0) {
                    var isSuccess = false
                    val result = OpenIDHelper.decryptQQMEncryptString(
                        p0.getString("encryptString")
                    )
                    if (result != null) {
                        val obj = JSONTokener(result).nextValue()
                        val jsonObject = obj as JSONObject
                        isSuccess = OpenIDHelper.checkQMSign(
                            jsonObject.getString("sign"),
                            jsonObject.getString("nonce")
                        )
                        if (isSuccess) {
                            //sign验证通过
                            openId = jsonObject.getString("openId")
                            openToken = jsonObject.getString("openToken")
                            val expireTime =
                                jsonObject.getString("expireTime")
                        }
                    }
                    // A failed sign check marks authorisation as refused (-2) before reporting.
                    if (needStartAIDLAuth != null) {
                        if (isSuccess) {
                            needStartAIDLAuth?.authResultcallback(isSuccess)
                        } else {
                            userCancel = -2
                            needStartAIDLAuth?.authResultcallback(isSuccess)
                        }
                    }
                } else if (code == 7 && userCancel != -2 && userCancel != -3) {//需要登录
                    // loginTime counts 0 to 3, then 4, giving four retries one second apart. On
                    // the next code 7 it resets to 0, userCancel becomes -3, and false is
                    // reported.
                    if (loginTime <= 3) {
                        loginTime += 1
                        handler.postDelayed({
                            aIDLAuth()
                        }, 1000)
                    } else {
                        loginTime = 0
                        userCancel = -3
                        needStartAIDLAuth?.authResultcallback(false)
                    }
                } else {
                    //授权失败处理
                    userCancel = -2
                    // Clearing this lets commonOpen or loginQQ start login again on a later
                    // attempt.
                    havecallLogin = false
                    needStartAIDLAuth?.authResultcallback(false)
                }
            }
        })
    }

    /**
     * Resets playback figures, retry counters and the verify and login flags so that a fresh
     * connection starts from the beginning. Refused (-2) goes back to 1, so the next request
     * rebinds and authenticates again. Login failed (-3) goes to 2, the authorised-but-needs-login
     * state.
     */
    fun retryPrepare() {
        curPlayState = 0
        curPlayTime = 0
        totalPlayTime = 0
        tryconnectTime = 0
        if (userCancel == -2) {
            userCancel = 1
        }
        if (userCancel == -3) {
            userCancel = 2
        }
        haveverifyed = false
        havecallLogin = false

        authTime = 0
    }

    /**
     * The receiver is created and registered here; eventListener is declared further down and is
     * not used before the receiver fires.
     */
    init {
        m_Receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // The extra is compared as an Any with ==, so only a String value such as "0"
                // matches these cases; an Int 0 would take the final else branch.
                val result = intent?.extras?.get("ret")
                Log.d("李", "来自广播接收$result")
                // "0" makes the state authorised (2). The login-started flag is cleared two
                // seconds later, so login is not triggered a second time in the meantime.
                if (result == "0") {//应该发起常规调用，回调赋值false防止二次调用
                    userCancel = 2
                    handler.postDelayed({
                        havecallLogin = false
                    }, 2000)
                    // If sayHi has already given up (authTime above 8), event listeners are
                    // registered and the handshake starts again from 0.
                    if (authTime > 8) {
                        initData {}
                        if (userCancel != -2) {
                            authTime = 0
                            sayHi()
                        }
                    }
                } else {//未认证成功
                    // "-2" and "login error" both push authTime to 9, which makes the next sayHi
                    // take its final branch instead of retrying.
                    if (result == "-2") {
                        authTime = 9
                        userCancel = -2
                    } else if (result == "login error") {//登录失败
                        userCancel = -3
                        authTime = 9
                    } else if (result == "login success") {//登录成功
                        havecallLogin = false
                        userCancel = 3
                        authTime = 0
                        tryconnectTime = 0
                        return
                    } else {
                        userCancel = -2
                    }

                    // Every result other than "0" and "login success" is reported to
                    // needStartAIDLAuth as a failure.
                    if (needStartAIDLAuth != null) {
                        needStartAIDLAuth?.authResultcallback(false)
                    }
                }
            }
        }
        // Created on the constructing thread, so every postDelayed retry in this class runs on
        // that thread's Looper.
        handler = Handler()
        val intentFilter = IntentFilter()
        intentFilter.addAction("callback_verify_notify")
        // Registered on the application context, so the receiver outlives the passed context until
        // onDestroy removes it.
        mContext.applicationContext.registerReceiver(m_Receiver, intentFilter)
        haveRegistReceiver = true
        Log.d("李", "已经注册接收器")


    }

    /**
     * Shared reply handler used by every async callback and by sayHi. It returns true only when
     * the code is none of 5, 7 or 2, and it moves userCancel from 1 to 2 on such a reply. A null
     * bundle returns false without changing state.
     */
    private fun commonOpen(p0: Bundle?): Boolean {
        if (p0 == null) {
            Log.d("李", "commonOpen: p0 ==null")
            return false
        }
        // Stored in the code field as well, so the last reply code is kept after this returns.
        code = p0.getInt("code")
        Log.d("李", "commonOpen:$code  userCancel:$userCancel")
        // Code 5 sends a verification request when none has succeeded yet. In state 2 it also
        // drops back to 1 and verifies again, which sends requests back through bindQQ until a
        // later reply moves the state forward.
        if (code == 5) {
            if (!haveverifyed) {
                rpc_verifyRequest()
            }
            if (userCancel == 2) {
                userCancel = 1
                rpc_verifyRequest()
            }
            return false
        } else if (code == 7) {//需要登录
            Log.d("李", "认证结束：$haveverifyed$havecallLogin$userCancel")
            if (!havecallLogin && userCancel == 2) {
                val loginQQMusic = CommonCmd.loginQQMusic(mContext, "qqmusicapidemo://xxx")
                havecallLogin = loginQQMusic.getInt("code") == 0
                Log.d("李", "正常触发登录" + loginQQMusic.getInt("code"))
            }
            if (userCancel == 3) {
                userCancel = 2//防止二次进入
                val loginQQMusic = CommonCmd.loginQQMusic(mContext, "qqmusicapidemo://xxx")
                havecallLogin = loginQQMusic.getInt("code") == 0
                Log.d("李", "检测应当触发登录" + loginQQMusic.getInt("code"))
            }
            return false
        } else if (code == 2) {
            return false
        } else if (userCancel == 1) {
            userCancel = 2
        }

        // Any other code while userCancel is already 2, 3 or negative also returns true without
        // changing state.
        return true

    }

    /**
     * Launches the QQ Music login screen under the same conditions as the code 7 branch of
     * commonOpen. havecallLogin records whether the launch call returned 0.
     */
    fun loginQQ() {
        if (!havecallLogin && userCancel == 2) {

            val loginQQMusic =
                CommonCmd.loginQQMusic(
                    mContext,
                    "qqmusicapidemo://xxx"
                )

            if (loginQQMusic.getInt("code") == 0) {
                havecallLogin = true
            } else {
                havecallLogin = false
            }
            Log.d("李", "loginQQ" + loginQQMusic.getInt("code"))
        }
    }

    /**
     * Asks QQ Music to verify this caller, passing the app id, the package name, an encrypted
     * timestamp and the callback URI. The outcome is read by the broadcast receiver; only the
     * synchronous return code is kept here.
     */
    fun rpc_verifyRequest() {
        val encryptString: String = OpenIDHelper.getEncryptString(System.currentTimeMillis().toString() + "")
        val ret: Int = CommonCmd.verifyCallerIdentity(
            mContext,
            "YOUR_APP_ID",
            mContext.getPackageName(),
            encryptString,
            "qqmusicapidemo://xxx"
        )
        // A non-zero return leaves haveverifyed false, so the next code 5 reply tries again.
        haveverifyed = (ret == 0)
        Log.d("李", "rpc_verifyRequest:$haveverifyed$userCancel")
    }

    /**
     * Retry gate used by every request method. Each call may start a bind and then post
     * finishBlock, which re-runs the caller. Nothing happens when QQ Music is missing or older
     * than version code 1200. finishBlock is posted only while userCancel is 1, so in any other
     * state the retry chain stops here.
     */
    fun bindQQ(finishBlock: () -> Unit) {
        haveQQApp = checkAPP(mContext, "com.tencent.qqmusic")
        if (!haveQQApp) return

        if (!getQQVersionVersionUseful(mContext, "com.tencent.qqmusic"))
            return

        // Attempts 0 to 8 retry. The first two retry after 20 ms, and attempt 0 or 1 is counted
        // even when nothing is posted. Later attempts retry after 500 ms and are counted only when
        // they post.
        if (tryconnectTime <= 8) {
            if (tryconnectTime <= 1) {
                tryconnectTime += 1
                if (!bindFlag && userCancel == 1) {
                    Log.d("李", "bind" + bindQQMusicApiService())
                    connectStatus = "连接QQ音乐失败"
                    handler.postDelayed(
                        {
                            Log.d("李", "未连接QQ第${tryconnectTime}尝试，未认证成功")
                            finishBlock()
                        }, 20
                    )
                }
            } else {
                if (!bindFlag && userCancel == 1) {
                    tryconnectTime += 1
                    Log.d("李", "bind" + bindQQMusicApiService())
                    connectStatus = "连接QQ音乐失败"
                    handler.postDelayed(
                        {
                            Log.d("李", "未连接QQ第${tryconnectTime}尝试，未认证成功")
                            finishBlock()
                        }, 500
                    )
                } else if (bindFlag && userCancel == 1) {
                    tryconnectTime += 1
                    handler.postDelayed(
                        {
                            Log.d("李", "已连接QQ第${tryconnectTime}尝试，未认证成功")
                            finishBlock()
                        }, 500
                    )
                }
            }
        } else {

            // Past attempt 8 with no binding, canbindFlag is cleared. Each further call still
            // shows the restart toast and counts up, without calling finishBlock.
            if (!bindFlag) {
                canbindFlag = false
            }
            handler.postDelayed(
                {
                    Toast.makeText(
                        mContext,
                        "$connectStatus" + "请重启应用再试",
                        Toast.LENGTH_SHORT
                    ).show()
                }, 20
            )
            // Only the calls made at counts 9 and 10 schedule a reset to 0 a minute later, so the
            // retry budget comes back after that pause.
            if (tryconnectTime <= 10) {
                handler.postDelayed(
                    {
                        tryconnectTime = 0
                    }, 60000
                )
            }
            tryconnectTime++
        }

    }

    /**
     * True when the package manager knows the package. GET_UNINSTALLED_PACKAGES also matches apps
     * that were uninstalled but kept their data. A null or empty name returns false.
     */
    fun checkAPP(context: Context, packageName: String?): Boolean {
        if (null != packageName && "" != packageName) {
            try {
                context.packageManager
                    .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }

        }
        return false

    }

    /**
     * Requires the package's versionCode to be at least 1200. A package that cannot be found logs
     * a stack trace and returns false, as does an empty name.
     */
    fun getQQVersionVersionUseful(context: Context, packageName: String): Boolean {
        if (packageName.isEmpty()) return false
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()

        }

        if (packageInfo != null) {
            packageInfo.versionCode
            Log.d(
                "李",
                "QQ音乐版本：" + packageInfo.versionName + "||" + packageInfo.versionCode
            )
            // For example, versionCode 1199 returns false and 1200 returns true.
            return packageInfo.versionCode >= 1200
        }
        return false
    }

    /**
     * Returns QQ Music's versionName, or null when the app is not installed.
     */
    fun getQQMusicVersion(context: Context): String? {
        var version: String? = null
        try {
            val packageInfo =
                context.packageManager.getPackageInfo("com.tencent.qqmusic", 0)
            if (packageInfo != null) version = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return version
    }


    /**
     * Bind loop for the needStartAIDLAuth flow. It retries every 550 ms until onServiceConnected
     * sets bindFlag, for up to nine attempts (counts 0 to 8), about five seconds. A missing or
     * too-old app is reported as failure at once.
     */
    fun bindQQ() {
        haveQQApp = checkAPP(mContext, "com.tencent.qqmusic")
        if (!haveQQApp) {
            needStartAIDLAuth?.authResultcallback(false)
            return
        }
        if (!getQQVersionVersionUseful(mContext, "com.tencent.qqmusic")) {
            needStartAIDLAuth?.authResultcallback(false)
            return
        }

        // Once bound, the posted retry does nothing and the count stays where it is until a
        // request reply resets it.
        if (tryconnectTime <= 8) {
            tryconnectTime++
            Log.d("李", "bindQQ" + tryconnectTime + bindFlag)
            if (!bindFlag) {
                val b = bindQQMusicApiService()
                // When bindService is refused, a caller verification is requested before the next
                // attempt.
                if (!b) {
                    rpc_verifyRequest()
                    Log.d("李", "bindQQ() !bind")

                }
                Log.d("李", "bind" + b)
                connectStatus = "连接QQ音乐失败"
                handler.postDelayed({
                    if (!bindFlag) bindQQ()
                }, 550)
            }
        } else {
            // Out of attempts: if still unbound 1.5 s later, the timeout is shown, failure is
            // reported, the state becomes refused (-2), and the count resets so a later call can
            // start over.
            canbindFlag = false
            handler.postDelayed({
                if (!bindFlag) {
                    Toast.makeText(mContext, "$connectStatus,QQ绑定服务超时", Toast.LENGTH_LONG)
                        .show()
                    needStartAIDLAuth?.authResultcallback(false)
                    userCancel = -2
                    tryconnectTime = 0
                }
            }, 1500)
        }

    }

    /**
     * Asks QQ Music to start its process on a pool thread and, without waiting for that, binds to
     * its API service by action and package. The return value only says whether the system
     * accepted the bind; the connection itself arrives later in onServiceConnected.
     */
    private fun bindQQMusicApiService(): Boolean {
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            val startQQMusicProcess =
                CommonCmd.startQQMusicProcess(mContext, mContext.packageName)
            Log.d("李", "p:" + mContext.packageName + "   " + startQQMusicProcess)
        }
        val intent: Intent = Intent("com.tencent.qqmusic.third.api.QQMusicApiService")
        intent.setPackage("com.tencent.qqmusic")
        // BIND_AUTO_CREATE lets the system create the service if it is not running.
        bindRequested = mContext.bindService(
            intent, this,
            Context.BIND_AUTO_CREATE
        )
        return bindRequested
    }

    /**
     * The service process went away. Setting -2 and then calling onDestroy ends with userCancel
     * back at 1, because retryPrepare maps -2 to 1. The next request therefore rebinds and
     * authenticates from scratch.
     */
    override fun onServiceDisconnected(p0: ComponentName?) {
        Log.d("李", "onServiceDisconnected")

        userCancel = -2
        onDestroy()

    }

    /**
     * Synchronous query for QQ Music's login state. It returns -1000 when there is no API or no
     * reply, and it may throw RemoteException from the binder call.
     */
    @Throws(RemoteException::class)
    fun getLoginState(): Int {
        val execute = qqmusicApi?.execute("getLoginState", null)
        val i = execute?.getInt("data")
        Log.d("李", "登录状态" + i)
        return i ?: -1000
    }

    override fun onServiceConnected(p0: ComponentName?, iBinder: IBinder?) {
        pi = iBinder
        // onDestroy unregisters the receiver, so a reconnect after a teardown registers it again
        // here.
        if (!haveRegistReceiver) {
            val intentFilter = IntentFilter()
            intentFilter.addAction("callback_verify_notify")
            mContext.applicationContext.registerReceiver(m_Receiver, intentFilter)
            haveRegistReceiver = true
        }
        // Wraps the binder in the generated AIDL proxy that every later call goes through.
        qqmusicApi = IQQMusicApi.Stub.asInterface(iBinder)
        connectStatus = "已连接QQ音乐"
        Log.d("李", "service has connected")

        // The platform string matches the one sayHi sends in its handshake.
        CommonCmd.init("phone")
        canbindFlag = true
        bindFlag = true
        // The handshake starts immediately, which moves the state on from 1 if QQ Music accepts.
        sayHi()
    }

    /**
     * 握手
     */
    fun sayHi() {
        // Handshake with QQ Music, retried once a second until commonOpen accepts the reply.
        // authTime counts the retries, and a value above 8 ends the attempt. On success it
        // registers listeners, fetches credentials if they are missing, and pushes the current
        // track.
        Log.d("李", "sayHi ")
        // Final decision: it pins authTime at 9, turns a still-unauthorised state (1) into refused
        // (-2), and reports failure.
        if (authTime > 8) {//8次累计：最后判定
            Log.d("李", "最后判定 " + userCancel)
            Toast.makeText(mContext, ",QQ授权超时" + userCancel, Toast.LENGTH_LONG).show()
            authTime = 9
            if (userCancel == 1) {
                userCancel = -2
            }
            needStartAIDLAuth?.authResultcallback(false)
            return
        }
        // The sdkVersionCode and platformType values are sent as fixed values.
        val data = Bundle()
        data.putInt("sdkVersionCode", 10000)
        data.putString(
            "platformType",
            "phone"
        )
        val ret = qqmusicApi?.execute("hi", data)
        Log.d("李", "sayHi ret:" + ret?.getInt("code"))
        // commonOpen also handles a null ret, when the API is gone, by returning false, which
        // leads to the retry branch.
        if (commonOpen(ret)) {
            initData {}
            // Credentials and the first sync happen only in state 2; in states 3 or negative,
            // listeners are registered but nothing else is done.
            if (userCancel == 2) {
                // The non-short-circuit or is true when either value is null or empty, so both
                // credentials are requested together.
                if (openId.isNullOrEmpty() or openToken.isNullOrEmpty()) {
                    if (needStartAIDLAuth != null) {
                        Log.d("李", "needStartAIDLAuth is not null")
                        aIDLAuth()
                    } else {
                        startAIDLAuth {}
                    }
                }
                authTime = 0
                syncCurrentPlayInfo("2")
            }
        } else {
            // authTime is raised before the delayed retry runs, so each retry sees a value of at
            // least 1.
            if (authTime <= 8) {//8次累计：最后判定
                authTime += 1
                handler.postDelayed({
                    Log.d("李", "重新Hi$authTime")

                    // Integer division: authTime 1 to 3 gives 0 and clears haveverifyed, so the
                    // retry's code 5 reply triggers a fresh verification; from 4 on it stays set.
                    if (authTime / 4 == 0) {
                        haveverifyed = false
                    }
                    sayHi()

                }, 1000)
            }
        }
    }

    /**
     * 注册播放事件监听并启动进度计时
     */
    private fun initData(finishBlock: () -> Unit) {
        // Registers the same listener for three events, one call each, and then restarts the
        // progress timer. It is called on every successful handshake and after a receiver restart,
        // and it silently does nothing while qqmusicApi is null.
        qqmusicApi?.registerEventListener(
            arrayListOf(
                "API_EVENT_PLAY_SONG_CHANGED"
            ), eventListener
        )
        qqmusicApi?.registerEventListener(
            arrayListOf(
                "API_EVENT_PLAY_LIST_CHANGED"
            ), eventListener
        )
        qqmusicApi?.registerEventListener(
            arrayListOf(
                "API_EVENT_PLAY_STATE_CHANGED"
            ), eventListener
        )
        // The timer is restarted rather than stacked, because startProgressTimer cancels any
        // existing one first.
        startProgressTimer()
        finishBlock()
    }

    /**
     * Called by QQ Music over binder, so it runs on a binder thread, not on the handler's thread.
     */
    private val eventListener: IQQMusicApiEventListener = object : IQQMusicApiEventListener.Stub() {
        override fun onEvent(eventName: String, eventTag: Bundle) {
            when (eventName) {
                "API_EVENT_PLAY_SONG_CHANGED"//歌曲变更
                -> {

                    Log.d("变", "歌曲变化")

                }
                "API_EVENT_PLAY_LIST_CHANGED"//歌单变更
                -> {

                    Log.d("变", "列表变化")
                    // A list change fetches the current queue and reports it through
                    // callGetCorrentList.
                    getPlayList("TOUCH_TYPE_TOUCH_SCREEN")
                }
                "API_EVENT_PLAY_STATE_CHANGED"//播放状态变更
                -> {
                    // Every state change is stored so the progress timer sees it, but a full sync
                    // runs only for states 4, 5 and 6.
                    curPlayState = eventTag.getInt("playState")
                    if (curPlayState == 4 ||
                        curPlayState == 5 ||
                        curPlayState == 6
                    ) {
                        syncCurrentPlayInfo("0")
                        Log.d("变", "播放状态变化$curPlayState")
                    }
                }
            }
        }
    }

    /**
     * Tears down the connection: it resets shared state, clears credentials, stops the shared
     * timer, reports code -100 unless handCloseFlag is set, and releases listeners, binding and
     * receiver. Each release is guarded by its flag, so a second call does not unbind or
     * unregister again.
     */
    fun onDestroy() {
        Log.d("李", "触发onDestroy")
        // retryPrepare runs first, so a -2 set just before, as onServiceDisconnected does, is
        // already back at 1 when the teardown finishes.
        retryPrepare()
        connectStatus = "断开QQ音乐连接"
        openId = null
        openToken = null
        stopProgressTimer()
        if (!handCloseFlag) {
            val map = hashMapOf<String, Any>()
            map["code"] = -100
            qqMusicCallBack?.callBackTrackInfo(map)
        }
        handCloseFlag = false
        // Any throwable from unregistering, such as a dead binder, is swallowed so the rest of the
        // teardown still runs.
        try {
            qqmusicApi?.unregisterEventListener(
                arrayListOf(
                    "API_EVENT_PLAY_SONG_CHANGED"
                ), eventListener
            )
            qqmusicApi?.unregisterEventListener(
                arrayListOf(
                    "API_EVENT_PLAY_LIST_CHANGED"
                ), eventListener
            )
            qqmusicApi?.unregisterEventListener(
                arrayListOf(
                    "API_EVENT_PLAY_STATE_CHANGED"
                ), eventListener
            )
        } catch (e: Throwable) {
        }
        qqmusicApi = null
        // Only a bind request that the system accepted is undone.
        if (bindRequested) {
            bindRequested = false
            mContext.unbindService(this)
        }
        // The shared song-list string is cleared only when a live connection is being dropped.
        if (bindFlag) {
            currentSongListString=""
            bindFlag=false
        }
        if (haveRegistReceiver) {
            // registered on the application context, so it must be unregistered there
            mContext.applicationContext.unregisterReceiver(m_Receiver)
            haveRegistReceiver = false
        }
    }

    /**
     * 同步状态 歌曲名，歌手，播放图片等
     */
    fun syncCurrentPlayInfo(needCheckListChange: String) {
        // Fetches the current song, play state, position and duration on a pool thread and reports
        // them through callBackTrackInfo. needCheckListChange is passed through unchanged; the
        // code sends "0" after state changes and seeks, and "2" after the handshake.
        Log.d("李", "syncCurrentPlayInfo" + bindFlag + needCheckListChange)
        AsyncTask.THREAD_POOL_EXECUTOR.execute {
            // Unbound: bindQQ re-runs this method with the same argument through its retry loop.
            if (!bindFlag) {
                Log.d("李", "获取当前播放false$needCheckListChange")
                bindQQ {
                    syncCurrentPlayInfo(needCheckListChange)
                }
            } else {
                val execute: Bundle? = qqmusicApi?.execute("getCurrentSong", null)
                val j = execute?.getString("data")
                Log.d("李", "获取当前播放:" + j)

                // Both an empty value and the literal text null count as no current song, and in
                // that case no callback is made.
                if (!j.isNullOrEmpty() && j != "null") {
                    val asJsonObject = JsonParser().parse(j!!).asJsonObject
                    val map = hashMapOf<String, Any>()
                    map["currentTrack"] = asJsonObject
                    //当前是否播放
                    val ret = qqmusicApi?.execute("getPlaybackState", null)
                    // The play state, position and duration are read with separate synchronous
                    // calls; a missing reply becomes 0.
                    curPlayState = ret?.getInt("data") ?: 0
                    val currentTime = qqmusicApi?.execute("getCurrTime", null)
                    // The raw value is divided by 1000 with truncation, for example 215730 becomes
                    // 215. These are the units the progress timer counts in.
                    curPlayTime = (currentTime?.getLong("data") ?: 0L) / 1000
                    val totalTime = qqmusicApi?.execute("getTotalTime", null)
                    totalPlayTime = (totalTime?.getLong("data") ?: 0L) / 1000
                    // The map carries 1 or 0 as text, and the next check compares that text.
                    map["curPlayState"] = isPlaying(j, curPlayState).toString()
                    map["duration"] = totalPlayTime.toString()
                    map["CurrentPlayTime"] = curPlayTime.toString()
                    map["source"] =
                        "QQ"
                    map["needCheckListChange"] = needCheckListChange
                    map["code"] = 0
                    // The play mode is fetched only while playing, which sends callGetMode before
                    // the track info callback.
                    if (map["curPlayState"].toString() == "1") {
                        getPlayMode()
                    }
                    qqMusicCallBack?.callBackTrackInfo(map)
                    // A successful sync also resets the bind retry budget.
                    tryconnectTime = 0
                }
            }
        }
    }

    /**
     * Returns 1 when j is not blank and the state is one of 1, 2, 3, 4 or 10, and 0 otherwise. For
     * example, state 5 gives 0.
     */
    private fun isPlaying(j: String?, curPlayState: Int): Int {
        if (j != null && j.trim().isNotEmpty()) {
            Log.d("QQM", "j:" + j)
            if (curPlayState == 4 ||
                curPlayState == 1 ||
                curPlayState == 2 ||
                curPlayState == 3 ||
                curPlayState == 10
            ) {
                return 1

            }
        }
        return 0
    }

    /**
     * One shared Timer in the companion ticks every second after a one-second delay. While the
     * last state is 4 it adds a second of progress and reports it, so the display keeps moving
     * between full syncs.
     */
    private fun startProgressTimer() {
        stopProgressTimer()
        if (progressTimer == null) {
            progressTimer = Timer()
        }

        progressTimer?.schedule(object : TimerTask() {
            override fun run() {
                if (curPlayState == 4) {

                    // Progress stops at the duration. For example, 214 of 215 becomes 215 on the
                    // next tick and then stays there.
                    if (curPlayTime < totalPlayTime) {
                        curPlayTime += 1
                    }
                    qqMusicCallBack?.callBackPorgress(curPlayTime.toInt(), totalPlayTime.toInt())
                }
            }
        }, 1000, 1000)
    }

    /**
     * Cancelling the Timer also discards its scheduled task; setting it to null makes the next
     * start create a new Timer.
     */
    private fun stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer!!.cancel()
            progressTimer = null
        }
    }

    /**
     * Asks QQ Music for a page of folders and passes the raw data string, the hasMore flag and the
     * given source to responseCallBack. A non-zero code is passed on alone. When not connected or
     * authorised it retries through bindQQ.
     */
    fun getNormalFolderList(
        id: String,
        type: Int,
        source: String,
        page: Int,
        responseCallBack: ResponseCallBack
    ) {
        if (bindFlag && userCancel != 1) {


            val bundle = Bundle()
            bundle.putString("folderId", id)
            bundle.putInt("folderType", type)
            bundle.putInt("page", page)

            // The callback runs on a binder thread, and responseCallBack is called on that thread.
            qqmusicApi?.executeAsync(
                "getFolderList",
                bundle,
                object : IQQMusicApiCallback.Stub() {
                    override fun onReturn(p0: Bundle) {
                        // commonOpen may start verification or login, but the result is still
                        // passed on as-is.
                        commonOpen(p0)
                        val code = p0.getInt("code")
                        if (code == 0) {
                            val albumListString = p0.getString("data")
                            val ifHasMore = p0.getBoolean("hasMore")

                            val map = hashMapOf<String, Any?>()
                            map["albumListString"] = albumListString
                            map["ifHasMore"] = ifHasMore
                            map["source"] = source
                            map["code"] = code
                            responseCallBack.CallBack(map)
                        } else {
                            val map = hashMapOf<String, Any?>()
                            map["code"] = code
                            responseCallBack.CallBack(map)
                        }
                        tryconnectTime = 0
                    }
                }
            )
        } else {
            bindQQ {
                getNormalFolderList(id, type, source, page, responseCallBack)
            }
        }
    }

    /**
     * Same flow as getNormalFolderList, but it calls getSongList with the same folderId,
     * folderType and page fields.
     */
    fun getNormalSongList(
        id: String,
        type: Int,
        source: String,
        page: Int,
        responseCallBack: ResponseCallBack
    ) {
        if (bindFlag && userCancel != 1) {

            val bundle = Bundle()
            bundle.putString("folderId", id)
            bundle.putInt("folderType", type)
            bundle.putInt("page", page)
            qqmusicApi?.executeAsync("getSongList", bundle, object : IQQMusicApiCallback.Stub() {
                override fun onReturn(p0: Bundle) {
                    commonOpen(p0)
                    val code = p0.getInt("code")
                    if (code == 0) {
                        val albumListString = p0.getString("data")
                        val ifHasMore = p0.getBoolean("hasMore")

                        val map = hashMapOf<String, Any?>()
                        map["albumListString"] = albumListString
                        map["ifHasMore"] = ifHasMore
                        map["source"] =
                            source
                        map["code"] = code
                        responseCallBack.CallBack(map)
                    } else {
                        val map = hashMapOf<String, Any?>()
                        map["code"] = code
                        responseCallBack.CallBack(map)
                    }
                    tryconnectTime = 0
                }
            })
        } else {
            bindQQ {
                getNormalSongList(id, type, source, page, responseCallBack)
            }
        }
    }

    /**
     * Like getNormalSongList, but also sends openId and openToken, so the credentials must exist
     * first. If they are missing, startAIDLAuth runs and this method is called again with true, or
     * the callback gets code 7 with false.
     */
    fun getUserSongList(
        id: String, type: Int, source: String, page: Int, responseCallBack: ResponseCallBack
    ) {
        Log.d(
            "李", "用户歌曲连接" + bindFlag + "是否授权" + (openId.isNullOrEmpty() or openToken.isNullOrEmpty())
        )
        if (bindFlag && userCancel != 1) {//认证有效判定
            // After a successful authorisation both values are set, so the repeated call goes past
            // this check.
            if (openId.isNullOrEmpty() or openToken.isNullOrEmpty()) {
                startAIDLAuth {
                    if (it) {
                        getUserSongList(id, type, source, page, responseCallBack)
                    } else {
                        val map = hashMapOf<String, Any?>()
                        map["code"] = 7
                        responseCallBack.CallBack(map)
                    }
                }
                return
            }
            // Credentials are read at the moment of sending; onDestroy clears them, so a request
            // after a teardown authorises again.
            val bundle = Bundle()
            bundle.putString("openId", openId)
            bundle.putString("openToken", openToken)
            bundle.putString("folderId", id)
            bundle.putInt("folderType", type)
            bundle.putInt("page", page)
            qqmusicApi?.executeAsync("getUserSongList", bundle, object : IQQMusicApiCallback.Stub() {
                override fun onReturn(p0: Bundle) {
                    commonOpen(p0)
                    val code = p0.getInt("code")
                    Log.d("李", "updateUItime qq" + code)
                    if (code == 0) {
                        val albumListString = p0.getString("data")
                        val ifHasMore = p0.getBoolean("hasMore")
                        val map = hashMapOf<String, Any?>()
                        map["albumListString"] = albumListString
                        map["ifHasMore"] = ifHasMore
                        map["source"] =
                            source
                        map["code"] = code
                        responseCallBack.CallBack(map)

                    } else {
                        val map = hashMapOf<String, Any?>()
                        map["code"] = code
                        responseCallBack.CallBack(map)
                    }
                    tryconnectTime = 0
                }
            })
        } else {
            bindQQ {
                getUserSongList(id, type, source, page, responseCallBack)
            }
        }
    }

    /**
     * Checks whether one song mid is a favourite and reports ifFav with the code. Missing
     * credentials are fetched first as in getUserSongList, and a failed authorisation reports
     * ifFav false with code 7.
     */
    fun isFavouriteMid(
        id: String, responseCallBack: ResponseCallBack
    ) {
        if (bindFlag && userCancel != 1) {//认证有效判定
            if (openId.isNullOrEmpty() or openToken.isNullOrEmpty()) {
                Log.d("李", "openId收藏结果")
                startAIDLAuth {
                    if (it) {
                        isFavouriteMid(id, responseCallBack)

                    } else {
                        val map = hashMapOf<String, Any?>()
                        map["ifFav"] = false
                        map["code"] = 7
                        responseCallBack.CallBack(map)
                    }
                }
                return
            }
            // The API takes a list, so the single mid is wrapped and only the first entry of the
            // reply is read.
            val ids: ArrayList<String> = arrayListOf(id)
            val bundle = Bundle()
            bundle.putStringArrayList("midList", ids)
            qqmusicApi?.executeAsync("isFavouriteMid", bundle, object : IQQMusicApiCallback.Stub() {
                override fun onReturn(p0: Bundle) {
                    commonOpen(p0)
                    val code = p0.getInt("code")
                    Log.d("李", "收藏状态code" + code)
                    if (code == 0) {
                        // When data is null or empty, responseCallBack is not called at all.
                        val booleanArray = p0.getBooleanArray("data")
                        if (booleanArray != null && booleanArray.isNotEmpty()) {
                            val map = hashMapOf<String, Any?>()
                            map["ifFav"] = (booleanArray[0])
                            map["code"] = code
                            responseCallBack.CallBack(map)
                            // A good reply is treated as proof of authorisation: the state becomes
                            // 3 and the verify, login and handshake flags reset.
                            userCancel = 3
                            haveverifyed = false
                            havecallLogin = false
                            authTime = 0
                        }

                    } else {
                        val map = hashMapOf<String, Any?>()
                        map["ifFav"] = false
                        map["code"] = code
                        responseCallBack.CallBack(map)
                    }
                    tryconnectTime = 0
                }
            })
        } else {
            Log.d("李", "收藏结果")
            bindQQ {
                isFavouriteMid(id, responseCallBack)
            }
        }
    }

    /**
     * Searches songs by keyword with searchType 0, first page or the next one, and passes the raw
     * data string on.
     */
    fun getSearchSongList(
        keyName: String, ifFirstPage: Boolean, source: String, responseCallBack: ResponseCallBack
    ) {
        if (bindFlag && userCancel != 1) {
            val bundle = Bundle()
            bundle.putString("keyword", keyName)
            bundle.putInt("searchType", 0)
            bundle.putBoolean("firstPage", ifFirstPage)
            // Gson's asJsonArray throws if data is not a JSON array, so a code 0 reply must carry
            // an array.
            qqmusicApi?.executeAsync("search", bundle, object : IQQMusicApiCallback.Stub() {
                override fun onReturn(result: Bundle) {
                    commonOpen(result)
                    // A reply without a code defaults to -1 and is passed on as a failure.
                    val code = result.getInt("code", -1)
                    if (code == 0) {
                        val data = result.getString("data")
                        val jsonElement = JsonParser().parse(data)
                        val asJsonArray = jsonElement.asJsonArray
                        val hasMore = result.getBoolean("hasMore")

                        val map = hashMapOf<String, Any?>()
                        map["albumListString"] = data
                        map["ifHasMore"] = hasMore
                        map["source"] =
                            source
                        map["code"] = code
                        responseCallBack.CallBack(map)
                    } else {
                        val map = hashMapOf<String, Any?>()
                        map["code"] = code
                        responseCallBack.CallBack(map)
                    }
                    tryconnectTime = 0
                }
            })
        } else {
            bindQQ {
                getSearchSongList(keyName, ifFirstPage, source, responseCallBack)
            }
        }
    }

    /**
     * Fetches the current play queue and reports it through callGetCorrentList, not through a
     * per-call callback. The caller's touchType goes with it, and openActiivty is always false.
     */
    fun getPlayList(touchType: String) {
        if (bindFlag && userCancel != 1) {
            val bundle = Bundle()
            qqmusicApi?.executeAsync("getPlayList", bundle, object : IQQMusicApiCallback.Stub() {
                override fun onReturn(result: Bundle) {
                    commonOpen(result)
                    val code = result.getInt("code")
                    if (code == 0) {
                        val data = result.getString("data")
                        val jsonElement = JsonParser().parse(data)
                        val asJsonArray = jsonElement.asJsonArray
                        val hasMore = result.getBoolean("hasMore")
                        val map = hashMapOf<String, Any>()
                        map["albumListString"] = data!!
                        map["ifHasMore"] = hasMore
                        map["source"] =
                            "QQ"
                        // data is required here: a code 0 reply with null data throws at the
                        // non-null assertion above.
                        map["touchType"] = touchType
                        map["code"] = code
                        map["openActiivty"] = false
                        qqMusicCallBack?.callGetCorrentList(map)
                    } else {
                        val map = hashMapOf<String, Any>()
                        map["code"] = code
                        map["openActiivty"] = false
                        qqMusicCallBack?.callGetCorrentList(map)
                    }
                    tryconnectTime = 0
                }
            })
        } else {
            bindQQ {
                getPlayList(touchType)
            }
        }
    }

    /**
     * Replaces the stored mid list, remembers the index and asks QQ Music to play that entry.
     * Either code goes to callGetCorrentList with openActiivty. touchType is only kept for the
     * bindQQ retry.
     */
    fun playSongMidAtIndex(
        index: Int,
        midS: List<String>,
        touchType: String,
        openActiivty: Boolean
    ) {
        if (bindFlag && userCancel != 1) {
            val bundle = Bundle()
            // midList is cleared before the copy, so callers pass a separate list; passing midList
            // itself would send an empty list.
            midList.clear()
            midList.addAll(midS)
            bundle.putStringArrayList("midList", midList)
            // The index is stored before QQ Music answers, so the skip fallbacks use it even if
            // playback then fails.
            currentPlayIndex  = index
            bundle.putInt("index", index)
            qqmusicApi?.executeAsync(
                "playSongMidAtIndex",
                bundle,
                object : IQQMusicApiCallback.Stub() {
                    override fun onReturn(result: Bundle) {
                        commonOpen(result)
                        // Both codes produce the same map, so the receiver has to read the code
                        // itself.
                        val code = result.getInt("code")
                        Log.d("李小明", "sss" + code)
                        if (code == 0) {
                            val map = hashMapOf<String, Any>()
                            map["code"] = code
                            map["openActiivty"] = openActiivty
                            qqMusicCallBack?.callGetCorrentList(map)
                        } else {
                            val map = hashMapOf<String, Any>()
                            map["code"] = code
                            map["openActiivty"] = openActiivty
                            qqMusicCallBack?.callGetCorrentList(map)
                        }
                        tryconnectTime = 0
                    }
                })
        } else {
            bindQQ {
                playSongMidAtIndex(index, midS, touchType, openActiivty)
            }
        }
    }

    /**
     * Replays the stored list at a clamped index. For example, with 5 mids, 7 becomes 4 and -3
     * becomes 0; with none, 7 becomes -1 and then 0.
     */
    @JvmOverloads
    fun playAtIndex(index: Int=0, openActivity: Boolean=false) {
        // A copy is passed, because playSongMidAtIndex clears midList before adding the given
        // entries.
        val midS = arrayListOf<String>()
        midS.addAll(midList)
        var index0:Int = index
        if(index>=midList.size)index0=midList.size-1
        if(index0<0){index0=0}
        playSongMidAtIndex( index0,midS,"",openActivity)
    }

    /**
     * Skips to the previous song and keeps currentPlayIndex in step with QQ Music. A missing reply
     * counts as code 0 and moves the index.
     */
    fun onPlayPre() {
        if (bindFlag && userCancel != 1) {
            val execute = qqmusicApi?.execute("skipToPrevious", null)
            val code = execute?.getInt("code") ?: 0
            Log.d("李", "上一首" + code)
            if (code != 0) {
                // Code 1032, logged as a paid song without permission, jumps two back in the
                // stored list. For example, index 3 plays 1, while index 0 or 1 plays the last
                // entry.
                if (code == 1032) {
                    Log.w(
                        TAG,
                        "上一首 ERROR_PLAY_PAY_SONG_NO_PERMISSION,切换到再上一首"
                    )
                    val midS = arrayListOf<String>()
                    midS.addAll(midList)
                    if (currentPlayIndex >= 2) {
                        playSongMidAtIndex(
                            currentPlayIndex - 2,
                            midS,
                            "",
                            false
                        )
                    } else {
                        playSongMidAtIndex(midList.size-1, midS, "", false)
                    }
                }
            } else if (midList.isNotEmpty()) {
                // Wraps backwards, for example index 0 of 5 becomes 4. Other non-zero codes leave
                // the index as it is.
                currentPlayIndex = (currentPlayIndex - 1 + midList.size) % midList.size
            }
            tryconnectTime = 0
        } else {
            bindQQ {
                onPlayPre()
            }
        }
    }

    /**
     * Mirror of onPlayPre for the next song; the wrap-around is also used as the fallback.
     */
    fun onPlayNext() {
        if (bindFlag && userCancel != 1) {
            val execute = qqmusicApi?.execute("skipToNext", null)
            val code = execute?.getInt("code") ?: 0
            if (code != 0) {
                if (code == 1032) {
                    Log.w(TAG, "下一首 ERROR_PLAY_PAY_SONG_NO_PERMISSION,切换到再下一首")
                    val midS = arrayListOf<String>()
                    midS.addAll(midList)
                    // With 5 mids, index 2 plays 4 and index 3 plays 0 instead of going past the
                    // end.
                    if (currentPlayIndex < midList.size - 2) {
                        playSongMidAtIndex(
                            currentPlayIndex + 2,
                            midS,
                            "",
                            false
                        )
                    } else {
                        playSongMidAtIndex(0, midS, "", false)
                    }
                }
            } else if (midList.isNotEmpty()) {
                // For example, index 4 of 5 wraps to 0.
                currentPlayIndex = (currentPlayIndex + 1) % midList.size
            }
            tryconnectTime = 0
        } else {
            bindQQ {
                onPlayNext()
            }
        }
    }

    /**
     * Turns a fraction of the track, as text, into a relative seek. The duration times progress,
     * minus the current position, gives a signed distance; its sign picks the direction and its
     * size is sent as time. toFloat throws on text that is not a number.
     */
    fun seekBarAdjust(progress: String) {
        if (bindFlag && userCancel != 1) {
            val currentTime = qqmusicApi?.execute("getCurrTime", null)
            val endCurrentPlayTime = currentTime?.getLong("data") ?: 0L
            val tottalTime = qqmusicApi?.execute("getTotalTime", null)
            val totalPlayTime = tottalTime?.getLong("data") ?: 0L


            // For example, a duration of 200000, progress 0.25 and a position of 80000 give 50000
            // - 80000 = -30000, so seekBack with 30000.
            val time = (totalPlayTime * progress.toFloat()).toLong() - endCurrentPlayTime
            // A difference of exactly 0 is sent as seekBack with time 0.
            val callbackValue = if (time > 0) "seekForward" else "seekBack"
            val bundle = Bundle()
            val absTime = Math.abs(time)
            bundle.putLong("time", absTime)
            Log.d("QQM测试", "time" + absTime)
            val execute1 = qqmusicApi?.execute(callbackValue, bundle)
            val code = execute1?.getInt("code")
            if (code == null || code != 0) {
                Toast.makeText(mContext, "暂不支持快进快退", Toast.LENGTH_LONG).show()
            } else {
                syncCurrentPlayInfo("0")
            }
            tryconnectTime = 0
        } else {
            bindQQ {
                seekBarAdjust(progress)
            }
        }
    }

    /**
     * Pauses playback and shows the error code for anything but 0, including a missing reply.
     */
    fun pauseMusic() {
        Log.d("QQM", "pauseMusic")


        if (bindFlag && userCancel != 1) {
            val bundle = Bundle()
            val result = qqmusicApi?.execute("pauseMusic", bundle)
            val code = result?.getInt("code")
            // The failure toast is shown from whatever thread called this method.
            if (code == null || code != 0) {
                Toast.makeText(mContext, "暂停失败，错误码：$code", Toast.LENGTH_LONG).show()
            }
            tryconnectTime = 0
        } else {
            bindQQ {
                pauseMusic()
            }
        }
    }

    /**
     * Resumes playback and shows an error toast unless the code is 100, 0, 1030 or 107.
     */
    fun resumeMusic() {
        Log.d("李", "是否连接" + bindFlag + "是否认证" + userCancel)
        if (bindFlag && userCancel != 1) {
            val bundle = Bundle()
            val result = qqmusicApi?.execute("resumeMusic", bundle)
            val code = result?.getInt("code")
            // Each clause is true when code is null or differs from one accepted value, so the
            // toast shows only for codes outside that set.
            if ((code == null || code != 100) && (code == null || code != 0)
                && (code == null || code != 1030) && (code == null || code != 107)
            ) {
                Toast.makeText(mContext, "播放当前曲目失败，错误码：$code", Toast.LENGTH_LONG).show()
            }
            tryconnectTime = 0
        } else {
            bindQQ {
                resumeMusic()
            }
        }
    }

    /**
     * Starts playback. Code 100 is reported through callBackTrackInfo; 0 and 107 pass silently,
     * and anything else shows an error toast.
     */
    fun playMusic() {
        if (bindFlag && userCancel != 1) {
            val bundle = Bundle()
            val result = qqmusicApi?.execute("playMusic", bundle)
            val code = result?.getInt("code")
            if (code == null || code != 100) {
                if ((code == null || code != 0) && (code == null || code != 107)) {
                    Toast.makeText(mContext, "播放当前曲目失败，错误码：$code", Toast.LENGTH_LONG).show()
                }
            } else {
                // code is non-null here, because this branch is reached only when it equals 100.
                val map = hashMapOf<String, Any>()
                map["code"] = code
                qqMusicCallBack?.callBackTrackInfo(map)
            }
            tryconnectTime = 0
        } else {
            bindQQ {
                playMusic()
            }
        }
    }

    /**
     * Stops playback and notifies callBackStop only on code 0; failures are silent.
     */
    fun stopMusic() {
        if (bindFlag && userCancel != 1) {
            val bundle = Bundle()
            val result = qqmusicApi?.execute("stopMusic", bundle)
            val code = result?.getInt("code")
            if (code != null) {
                if (code == 0) {
                    val map = hashMapOf<String, Any>()

                    map["code"] = code
                    qqMusicCallBack?.callBackStop(map)
                }
            }
            tryconnectTime = 0
        } else {
            bindQQ {
                stopMusic()
            }
        }
    }

    /**
     * Reads the play mode and reports it through callGetMode on code 0, using 0 when the reply has
     * no data.
     */
    fun getPlayMode() {
        if (bindFlag && userCancel != 1) {

            val bundle = Bundle()

            val result = qqmusicApi?.execute("getPlayMode", bundle)
            val code = result?.getInt("code")
            if (code != null) {
                if (code == 0) {
                    val map = hashMapOf<String, Any>()
                    val mode = result?.getInt("data") ?: 0
                    qqMusicCallBack?.callGetMode(mode)
                }
            }
            tryconnectTime = 0
        } else {
            bindQQ {
                getPlayMode()
            }
        }
    }

    /**
     * Sets the play mode and, on success, reads it back, so callGetMode always reports what QQ
     * Music actually applied.
     */
    fun setPlayMode(mode: Int) {
        if (bindFlag && userCancel != 1) {
            val bundle = Bundle()
            bundle.putInt("playMode", mode)
            Log.d("QQM测试", "mode:" + mode)
            val result = qqmusicApi?.execute("setPlayMode", bundle)
            val code = result?.getInt("code")
            if (code == null || code != 0) {
                Toast.makeText(mContext, "设置播放模式失败，错误码：$result", Toast.LENGTH_LONG).show()
            } else {
                // On failure the toast shows the whole result bundle, not just the code.
                getPlayMode()
            }
            tryconnectTime = 0
        } else {
            bindQQ {
                setPlayMode(mode)
            }
        }
    }

    /**
     * Adds the mid to favourites when ifFav is true and removes it otherwise. It reports to both
     * qqMusicCallBack.callFavorite and the per-call QqFavCallback, with 0 on success and -1 with a
     * message on failure.
     */
    fun addToFavourite(id: String, ifFav: Boolean, responseCallBack: QqFavCallback) {
        // Unbound and unauthorised (state 1) both retry through bindQQ; the checks are nested, so
        // each case has its own branch.
        if (bindFlag) {//认证有效判定
            if (userCancel != 1) {
                // Missing credentials are fetched first; a failed authorisation reports -1 without
                // calling QQ Music.
                if (openId.isNullOrEmpty() or openToken.isNullOrEmpty()) {
                    startAIDLAuth {
                        if (it) {
                            addToFavourite(id, ifFav, responseCallBack)
                        } else {
                            responseCallBack.callback(-1, "收藏QQ音乐失败")
                        }
                    }
                    return
                }
                val ids: ArrayList<String> = arrayListOf(id)
                val bundle = Bundle()
                bundle.putStringArrayList("midList", ids)
                // One method serves both directions; only the API method name changes.
                val methodName = if (ifFav) "addToFavourite" else "removeFromFavourite"
                qqmusicApi?.executeAsync(
                    methodName,
                    bundle,
                    object : IQQMusicApiCallback.Stub() {
                        override fun onReturn(result: Bundle) {
                            commonOpen(result)
                            val code = result.getInt("code")
                            Log.d("李", "收藏结果：$code")
                            // On success callFavorite gets the source, collection type, mid and
                            // direction; on failure it gets only isSuccess false.
                            if (code == 0) {
                                val map = hashMapOf<String, Any>()
                                map["isSuccess"] = (true)
                                map["source"] =
                                    "QQ"
                                map["collectionType"] = "SONG"
                                map["musicId"] = id
                                map["addr"] = ""
                                map["ifFav"] = ifFav
                                qqMusicCallBack?.callFavorite(map)
                                responseCallBack.callback(0, "")

                            } else {
                                // Failure also shows a toast from the binder callback thread.
                                val map = hashMapOf<String, Any>()
                                map["isSuccess"] = (false)
                                qqMusicCallBack?.callFavorite(map)
                                Toast.makeText(
                                    mContext,
                                    "收藏QQ音乐失败",
                                    Toast.LENGTH_SHORT
                                ).show()

                                responseCallBack.callback(-1, "收藏QQ音乐失败")
                            }
                            tryconnectTime = 0
                        }
                    })
            } else {
                bindQQ {
                    addToFavourite(id, ifFav, responseCallBack)
                }
            }
        } else {
            bindQQ {
                addToFavourite(id, ifFav, responseCallBack)
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setQQMusicCallBack(callback: QQMusicCallBack) {
        qqMusicCallBack = callback
    }

    /**
     * Receives pushed results: track info (code -100 on teardown, 100 from playMusic), stop,
     * one-second progress, queue and play results, play mode and favourite changes. Calls may come
     * from the main thread, pool threads, binder threads or the Timer thread.
     */
    interface QQMusicCallBack {
        fun callBackTrackInfo(hashMap: HashMap<String, Any>)
        fun callBackStop(hashMap: HashMap<String, Any>)
        fun callBackPorgress(currentTime: Int, totalPlayTime: Int)

        fun callGetCorrentList(hashMap: HashMap<String, Any>)
        fun callGetMode(mode: Int)

        fun callFavorite(hashMap: HashMap<String, Any>)
    }

    /**
     * Per-request result for list, search and favourite-state queries; the map always has code,
     * plus data fields on success.
     */
    interface ResponseCallBack {
        fun CallBack(hashMap: HashMap<String, Any?>)
    }

    /**
     * Per-request result for addToFavourite: 0 with an empty message on success, -1 with a message
     * on failure.
     */
    interface QqFavCallback {
        fun callback(code: Int, msg: String)
    }

    /**
     * Receives the outcome of the authorisation and bind flow: true only from a verified aIDLAuth
     * reply.
     */
    interface NeedStartAIDLAuth {
        fun authResultcallback(ifsuccess: Boolean)
    }

    /**
     * State here is shared by every instance, so one timer and one song-list string serve the
     * whole process.
     */
    companion object {

        const val TAG = "QQMusicManager"

        /**
         * Exposed as a static Java field and reset to empty by onDestroy when a live connection
         * ends.
         */
        @JvmField
        var currentSongListString = ""


        /**
         * Shared progress timer; starting it on one instance cancels the timer started by any
         * other.
         */
        private var progressTimer: Timer? = null


        /**
         * Binds again each time it gets message 22, as long as the manager's tryconnectTime is at
         * most 3. A refused bind schedules message 22 again after 500 ms.
         */
        private class WithoutLeakInitHandler(val study: QQMusicManager) : Handler() {
            override fun handleMessage(msg: Message) {

                when (msg.what) {

                    // tryconnectTime is not raised here, so the repeats continue until a bind is
                    // accepted or the count goes above 3 elsewhere.
                    22 -> if (study.tryconnectTime <= 3) {
                        val b = study.bindQQMusicApiService()
                        Log.d("CarVisualActivity", "bindRet:$b")

                        if (!b) sendEmptyMessageDelayed(22, 500)
                    }
                }
            }
        }
    }
}
