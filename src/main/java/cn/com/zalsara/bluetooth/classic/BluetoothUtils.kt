/*
 * Wraps the default Bluetooth adapter, fetched once when the object is first used. It answers
 * whether Bluetooth exists and is on, and lists bonded devices, optionally filtered by a name
 * pattern. It also reports devices connected through the A2DP profile. connectedDevice checks that
 * the adapter is enabled and, on API 31 and above, that the connect permission is granted before
 * delegating to _connectedDevice. Its early exits invoke the callback with an empty list.
 * Otherwise the list arrives later, from the profile proxy's listener.
 */
package cn.com.zalsara.bluetooth.classic

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import java.util.regex.Pattern

object BluetoothUtils {

    private const val TAG = "BluetoothUtils"
    /**
     * Null on hardware without Bluetooth; supportBluetooth and bluetoothEnable rely on that.
     */
    private var mBluetoothAdapter: BluetoothAdapter?

    init {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    }

    /**
     * 判断手机是否支持蓝牙
     */
    fun supportBluetooth(): Boolean {
        return mBluetoothAdapter != null
    }

    /**
     * 蓝牙是否启用
     */
    fun bluetoothEnable(): Boolean {
        // A missing adapter counts as disabled.
        return mBluetoothAdapter?.isEnabled ?: false
    }

    /**
     * 蓝牙低功耗
     */
    fun hasBluetoothLowEnergy(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    }

    /**
     * 获取已绑定蓝牙
     */
    fun bondedDevice(filter: String? = null): MutableSet<BluetoothDevice> {
        val pair = mutableSetOf<BluetoothDevice>()
        mBluetoothAdapter?.let {
            val devices = it.bondedDevices
            for (device in devices) {
                //是否过滤
                if (filter != null) {
                    // The filter is inserted as a regex, not literal text, so "HC" matches "HC-05"
                    // but not "MyHC". Regex characters in the filter keep their regex meaning.
                    val pattern = Pattern.compile("^(${filter})[\\s\\S]*")
                    // A device with no name is matched as an empty string, so it passes only if
                    // the filter can match nothing.
                    val matcher = pattern.matcher(device.name ?: "")
                    if (!matcher.matches()) {
                        continue
                    }
                }
                pair.add(device)
            }
        }
        return pair
    }

    /**
     * 获取已连接设备
     */
    fun connectedDevice(context: Context, devicesConnected: (List<BluetoothDevice>) -> Unit) {
        // Covers both a disabled and an absent adapter, answering synchronously with no devices.
        if (!bluetoothEnable()) {
            devicesConnected.invoke(emptyList())
            return
        }

        //安卓12以上，需要动态获取权限
        if (Build.VERSION.SDK_INT >= 31) {
            //有连接权限
            if (ActivityCompat.checkSelfPermission(
                    context, android.Manifest.permission.BLUETOOTH_CONNECT
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                _connectedDevice(context, devicesConnected)
            } else {
                //没有连接权限
                devicesConnected.invoke(emptyList())
            }
        } else {
            _connectedDevice(context, devicesConnected)
        }
    }

    private fun _connectedDevice(
        context: Context, devicesConnected: (List<BluetoothDevice>) -> Unit
    ) {
        mBluetoothAdapter?.let {
            it.getProfileProxy(context, object : BluetoothProfile.ServiceListener {
                override fun onServiceConnected(profile: Int, proxy: BluetoothProfile) {
                    // Runs asynchronously after getProfileProxy binds, not inside the
                    // connectedDevice call.
                    val connectedDevices = proxy.connectedDevices
                    devicesConnected.invoke(connectedDevices)
                    // The proxy is released once the list has been handed over, so each call opens
                    // a fresh proxy.
                    mBluetoothAdapter?.closeProfileProxy(BluetoothProfile.A2DP, proxy)
                }

                override fun onServiceDisconnected(profile: Int) {

                }

            }, BluetoothProfile.A2DP)
        }
    }
}
