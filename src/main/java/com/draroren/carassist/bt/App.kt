/*
 * An Application that first initialises settings, the vehicle router and the network version and
 * URL, then tracks started activities to control voice recording. Each started activity is pushed
 * onto a stack and each stopped one is popped, so an empty stack means the app is in the
 * background. Starting any non-navigation screen leaves the navigation scene, and recording starts
 * unless wake-up is external. When the last activity stops, the alert service is stopped and
 * recording ends. With background wake-up or a WeChat scene on top, recording ends only if no
 * Bluetooth device is connected.
 */
package com.draroren.carassist.bt

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.util.Log
import cn.com.zalsara.bluetooth.classic.BluetoothUtils
import com.draroren.carassist.bt.common.http.RetrofitManager
import com.draroren.carassist.bt.nav.AddressSearchActivity
import com.draroren.carassist.bt.nav.RouteChooseActivity
import com.draroren.carassist.bt.nav.route.RouteNaviActivity
import com.draroren.carassist.bt.voice.AlertService
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.scene.SceneManager
import com.draroren.carassist.settings.SettingsUtil
import com.draroren.carassist.wechat.message.WechatMessageItemFragment
import java.util.Stack

class App : Application(), Application.ActivityLifecycleCallbacks {
    /**
     * Guards against registering the lifecycle callbacks more than once.
     */
    private var register = false
    /**
     * pop removes the newest entry whichever activity stopped, so only the stack's size is
     * meaningful.
     */
    private val activities = Stack<Activity>()

    val inBackground: Boolean
        get() = activities.isEmpty()

    override fun onCreate() {
        super.onCreate()
        SettingsUtil.init(this)
        com.draroren.ag35.remotekey.router.Router.registerInstance(com.draroren.ag35.remotekey.user.vehicle.VehicleRouter())
        // versionName can be null; orEmpty turns that into an empty string.
        RetrofitManager.appVersion =
            packageManager.getPackageInfo(
                packageName,
                0
            ).versionName.orEmpty()
        // The carassist.server system property, when set, overrides the default server base URL.
        RetrofitManager.URL = System.getProperty("carassist.server", "https://api.example")
        if (!register) {
            registerActivityLifecycleCallbacks(this)
            register = true
        }
    }

    override fun onActivityStarted(activity: Activity) {
        activities.push(activity)
        Log.v(TAG, "Push $activity")
        // The three navigation activities keep the navigation scene. Every other started activity
        // exits it.
        if (activity is AddressSearchActivity || activity is RouteChooseActivity || activity is RouteNaviActivity) {
        } else {
            SceneManager.exitAny(SceneManager.NAV_SCENE)
        }
        if (VoiceManager.wakeUpExternal) {
        } else {
            VoiceManager.startRecording()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        activities.pop()
        Log.v(TAG, "Pop $activity")
        if (activities.isEmpty()) {
            Log.i(TAG, "No activities")
            stopService(Intent(this, AlertService::class.java))
            // In these cases recording may go on in the background, but only while a Bluetooth
            // device stays connected.
            if (SettingsUtil.enableWakeupBackground
                || SceneManager.top() == SceneManager.SCENE_NAME_WECHAT_MESSAGE_SEND
                || SceneManager.top() == WechatMessageItemFragment.WECHAT_SCENE_MESSAGE_LIST
            ) {
                // The device lookup reports asynchronously; an empty list means no device is
                // connected, so recording stops.
                BluetoothUtils.connectedDevice(activity) {
                    if (it.isEmpty()) {
                        Log.i(TAG, "No bluetooth connected, stop record!")
                        VoiceManager.stopRecording()
                    }
                }
            } else {
                VoiceManager.stopRecording()
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    companion object {
        const val TAG = "App"
    }
}
