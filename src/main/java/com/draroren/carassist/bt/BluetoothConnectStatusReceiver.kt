/*
 * Reacts to Bluetooth ACL connect and disconnect broadcasts for devices that have a name. For
 * classic or dual-mode devices it posts an OnBluetoothConnectEvent on the default EventBus, true
 * on connect and false on disconnect. On connect, it then launches LogoActivity in a new task, but
 * only if a token is stored and auto-startup is enabled.
 */
package com.draroren.carassist.bt

import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import cn.eltalor.outsource.LogoActivity
import com.evrirex.OnBluetoothConnectEvent
import com.draroren.carassist.bt.common.http.TokenUtil
import com.draroren.carassist.settings.SettingsUtil
import org.greenrobot.eventbus.EventBus

class BluetoothConnectStatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        // Both a missing device extra and a device without a name stop processing here.
        if (device?.name == null) return

        if (action == BluetoothDevice.ACTION_ACL_CONNECTED) {
            Log.d(TAG, "蓝牙：" + device.name + "已连接 with type " + device.type)

            if (device.type == BluetoothDevice.DEVICE_TYPE_CLASSIC || device.type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                EventBus.getDefault().post(OnBluetoothConnectEvent(device, true))

                val token = TokenUtil.getToken()
                // Without a token, the connect event is still posted, but the app is not launched.
                if (token.isNullOrBlank()) {
                    return
                }

                if (SettingsUtil.autoStartup) {
                    val i = Intent(context, LogoActivity::class.java)
                    i.putExtra("extra_flag", 0)
                    // A receiver's context is not an activity, so starting an activity from it
                    // needs a new task.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(i)
                }
            }
        } else if (action == BluetoothDevice.ACTION_ACL_DISCONNECTED) {
            Log.w(TAG, "蓝牙：" + device.name + "断开连接 with type " + device.type)

            if (device.type == BluetoothDevice.DEVICE_TYPE_CLASSIC || device.type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                EventBus.getDefault().post(OnBluetoothConnectEvent(device, false))
            }
        }
    }

    companion object {
        const val TAG = "BtConnectStatusReceiver"
    }
}
