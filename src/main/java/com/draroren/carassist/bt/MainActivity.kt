/*
 * The app's main screen. On creation it sets the layout, wires the avatar tap, attaches a
 * lifecycle-bound BLE observer, checks record permission, and then pads the content below the
 * status bar. Later intents carrying a "page" extra open the call history, phonebook or map
 * screen. An avatar tap first runs an asynchronous bracket authorisation check: if granted, the
 * profile screen opens; if denied, a dialog offers the system Bluetooth settings.
 */
package com.draroren.carassist.bt

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import cn.eltalor.carassist.R
import cn.eltalor.carassist.brackethome.yun.HomeFragment
import cn.eltalor.carassist.brackethome.yun.NavActivity
import cn.eltalor.carassist.brackethome.yun.tel.CallHistoryActivity
import cn.eltalor.carassist.brackethome.yun.tel.TelMainActivity
import com.draroren.carassist.bt.dialog.CommonDialogFragment
import com.draroren.carassist.bt.dialog.ConfirmListener
import com.draroren.carassist.bt.common.util.ActivityTracker
import com.draroren.carassist.bt.profile.frequency.BracketBluetoothUtils
import com.evrirex.main.BleDeviceObserver

class MainActivity : AbsMainActivity(), View.OnClickListener {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<View>(R.id.iv_user_avatar).setOnClickListener(this)
        // Assigned before checkRecordPermission() runs, so the view exists when the inherited
        // check starts.
        noRecordPermissionView = findViewById(R.id.tv_no_record_permission)
        // The bracket link: connects the authorised bracket over BLE while this screen lives.
        lifecycle.addObserver(BleDeviceObserver(application, lifecycle))
        checkRecordPermission()

        val view = findViewById<View>(android.R.id.content)
        // Shift the content below the status bar
        view.post(Runnable {
            view.setPadding(
                view.paddingLeft, view.paddingTop + ActivityTracker.getStatusBarHeight(this@MainActivity),
                view.paddingRight, view.paddingBottom
            )
        })
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        val fragment = supportFragmentManager.findFragmentById(R.id.f_home_yun)
        if (fragment is HomeFragment) {
            fragment.isLocationEnabled
        }
        // A voice page opens its screen; "home" stays here.
        when (intent?.getStringExtra("page")) {
            "callhistory" -> startActivity(Intent(this, CallHistoryActivity::class.java))
            "phonebook" -> startActivity(Intent(this, TelMainActivity::class.java))
            "map" -> startActivity(Intent(this, NavActivity::class.java))
        }
    }

    /**
     * Shows a confirm dialog headed "提示" with the no-authorisation message. Confirming opens the
     * system Bluetooth settings.
     */
    private fun createNotificationChannels() {
        CommonDialogFragment.show(
            supportFragmentManager, "提示",
            getString(R.string.tips_no_auth), object : ConfirmListener {
                override fun onConfirm() {
                    startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
                }
            })
    }

    override fun onClick(view: View?) {
        // The result comes back through the callback. A denied check shows the dialog whatever
        // view was tapped.
        BracketBluetoothUtils.checkAuthorized(
            this
        ) { accessible ->
            if (accessible) {
                // Only the avatar has this listener, so other ids fall through to no action.
                when (view?.id) {
                    R.id.iv_user_avatar -> startActivity(Intent(this, ProfileActivity::class.java))
                    else -> Unit
                }
            } else {
                createNotificationChannels()
            }
        }
    }

}
