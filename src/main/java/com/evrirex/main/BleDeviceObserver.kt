/*
 * Ties a FastBle-driven link to a bracket device to a Lifecycle: enable() records an optional name
 * filter and starts a scan once the lifecycle is at least CREATED. Scan callbacks are forwarded to
 * the registered OnScanResultListeners on the main thread. An OnAuthedEvent from EventBus triggers
 * connect(). On success, the known service and characteristic UUIDs are stored in
 * BracketBleHelper's shared fields, then indicate or notify is subscribed and time data is
 * written. A broadcast receiver turns ACL connect and disconnect broadcasts for classic or dual
 * devices into OnBluetoothConnectEvent, and onDestroy undoes the registrations and clears pending
 * handler work.
 */
package com.evrirex.main

import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleIndicateCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.scan.BleScanRuleConfig
import com.evrirex.BluetoothHelper.OnBleConnectListener
import com.evrirex.BluetoothHelper.OnScanResultListener
import com.evrirex.BluetoothHelper.OnWriteDataListener
import com.evrirex.BracketBleHelper
import com.evrirex.OnAuthedEvent
import com.evrirex.OnBluetoothConnectEvent
import com.evrirex.OnIndicateDataEvent
import com.draroren.carassist.bt.profile.frequency.BracketBluetoothUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.regex.Pattern

class BleDeviceObserver constructor(
    private val app: Application,
    private val lifecycle: Lifecycle
) : BleScanCallback(), DefaultLifecycleObserver {
    companion object {
        private const val TAG = "BleDeviceObserver"
    }

    /**
     * These settings go on the shared BleManager singleton: one reconnect attempt 5000 ms apart
     * and a 5000 ms operation timeout. They therefore apply to every other user of that instance
     * too.
     */
    init {
        BleManager.getInstance().enableLog(true).setReConnectCount(1, 5000)
            .setOperateTimeout(5000)
        BleManager.getInstance().init(app)
    }


    @Volatile
    private var isScanning = false


    /**
     * Nothing resets this, so once enable() has run, every later onCreate starts a scan.
     */
    private var enabled = false
    /**
     * Null disables name filtering. onScanFinished uses it as a substring, and the broadcast
     * receiver uses it as a regex prefix.
     */
    private var scanName: String? = null
    /**
     * Covers enable() being called before the owner reached CREATED; in that case enable() only
     * stores the name and this call starts the scan.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        app.registerReceiver(bluetoothStateChangeReceiver, IntentFilter().apply {
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        })
        EventBus.getDefault().register(this)
        if (enabled) {
            startScan()
        }
    }


    /**
     * Every listener callback below is posted here, so listeners always run on the main thread
     * whichever thread FastBle reports on.
     */
    internal val mHandler = Handler(Looper.getMainLooper())
    /**
     * Copy-on-write sets let listeners be added or removed while a forEach is running; adding the
     * same listener twice keeps one entry.
     */
    private val onScanResultListeners = CopyOnWriteArraySet<OnScanResultListener>()
    internal val onConnectedListeners = CopyOnWriteArraySet<OnBleConnectListener>()

    fun addOnScanResultListeners(onScanResultListener: OnScanResultListener) {
        onScanResultListeners.add(onScanResultListener)
    }

    fun removeOnScanResultListeners(onScanResultListener: OnScanResultListener) {
        onScanResultListeners.remove(onScanResultListener)
    }

    fun addOnConnectedListeners(onScanResultListener: OnBleConnectListener) {
        onConnectedListeners.add(onScanResultListener)
    }

    fun removeOnConnectedListeners(onScanResultListener: OnBleConnectListener) {
        onConnectedListeners.remove(onScanResultListener)
    }

    fun enable(scanName: String?) {
        this.scanName = scanName
        enabled = true
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            startScan()
        }

    }

    /**
     * isScanning only becomes true in onScanStarted, after the 5000 ms delay. The delayed block
     * sets an 8000 ms scan timeout, after which FastBle reports onScanFinished.
     */
    private fun startScan() {
        if (isScanning) {
            Log.w(TAG, "Already scanning,return")
            return
        }
        // Drops any current connection and clears the shared BracketBleHelper fields before
        // scanning, so a new scan always starts unconnected.
        disconnect()
        mHandler.postDelayed({
            val scanRuleConfig: BleScanRuleConfig = BleScanRuleConfig.Builder()
                .setScanTimeOut(8000)
                .build()
            BleManager.getInstance().initScanRule(scanRuleConfig)
            BleManager.getInstance().scan(this@BleDeviceObserver)
        }, 5000)

    }

    /**
     * Stops any scan, then connects by MAC address after 500 ms. Each GATT callback is forwarded
     * to onConnectedListeners through mHandler.
     */
    fun connect(device: BluetoothDevice) {
        stopScan()
        mHandler.postDelayed({
            BleManager.getInstance().connect(device.address, object : BleGattCallback() {
                override fun onStartConnect() {
                    Log.d(TAG, "Start connect to $device")
                    mHandler.post {
                        onConnectedListeners.forEach {
                            it.onStartConnect()
                        }
                    }
                }

                override fun onConnectFail(bleDevice: BleDevice, exception: BleException?) {
                    Log.e(TAG, "Failed to connect ${bleDevice.name}(${bleDevice.mac}) $exception")
                    mHandler.post {
                        onConnectedListeners.forEach {
                            it.onConnectFailed()
                        }
                    }
                }

                override fun onConnectSuccess(
                    bleDevice: BleDevice, gatt: BluetoothGatt,
                    status: Int
                ) {
                    Log.i(TAG, "Connect to ${bleDevice.name}(${bleDevice.mac}) success")
                    mHandler.post {
                        onConnectedListeners.forEach {
                            it.onConnectSuccess(gatt)
                        }
                    }

                    // Stays false unless some service in service_uuids has a characteristic in
                    // characteristic_uuids.
                    var matched = false
                    val services: List<BluetoothGattService> = gatt.services
                    // The break leaves only the characteristic loop. A second matching service
                    // would overwrite the shared fields and schedule another subscribe and time
                    // write.
                    for (service in services) {
                        val uuid_service = service.uuid.toString()
                        if (BracketBluetoothUtils.service_uuids.contains(uuid_service)) {
                            for (bluetoothGattCharacteristic in service.characteristics) {
                                val uuid_chara = bluetoothGattCharacteristic.uuid.toString()
                                if (BracketBluetoothUtils.characteristic_uuids.contains(uuid_chara)
                                ) {
                                    BracketBleHelper.uuidService = uuid_service
                                    BracketBleHelper.uuidCharacteristic = uuid_chara
                                    BracketBleHelper.connectedBleDevice = bleDevice
                                    matched = true
                                    // Indicate is preferred when both bits are set. With
                                    // properties 0x30 (NOTIFY 0x10 plus INDICATE 0x20), the first
                                    // test gives 0x20 == 0x20, so indicateBle runs. With neither
                                    // bit set, nothing is subscribed, but the device still counts
                                    // as matched.
                                    if (bluetoothGattCharacteristic.properties
                                            .and(BluetoothGattCharacteristic.PROPERTY_INDICATE).equals(
                                            BluetoothGattCharacteristic.PROPERTY_INDICATE)){
                                        indicateBle()
                                    } else if (bluetoothGattCharacteristic.properties
                                            .and(BluetoothGattCharacteristic.PROPERTY_NOTIFY).equals(
                                            BluetoothGattCharacteristic.PROPERTY_NOTIFY)){
                                        notifyBle()
                                    }

                                    // The 3000 ms delay is longer than the 1000 ms subscribe delay
                                    // in indicateBle and notifyBle, so the subscription is
                                    // requested before the time data is written.
                                    mHandler.postDelayed({
                                        writeBle(BracketBluetoothUtils.timeData())
                                    }, 3000)
                                    break
                                }
                            }
                        }

                    }
                    // No matching service/characteristic found on this device
                    if (!matched) {
                        // disconnect() drops every device FastBle holds, not just this one, and
                        // stops any scan.
                        disconnect()
                    }


                }

                override fun onDisConnected(
                    isActiveDisConnected: Boolean,
                    device: BleDevice,
                    gatt: BluetoothGatt?, status: Int
                ) {
                    Log.w(TAG, "Disconnect to ${device.mac}")
                    // Listeners hear onDisconnect for both active and passive drops; only the
                    // field reset depends on which kind it was.
                    mHandler.post {
                        // A drop the app did not ask for (out of range, powered off) clears the
                        // shared fields if they still hold this bracket, so a later auth event
                        // connects it again.
                        if (!isActiveDisConnected && BracketBleHelper.connectedBleDevice?.mac == device.mac) {
                            BracketBleHelper.uuidService = ""
                            BracketBleHelper.uuidCharacteristic = ""
                            BracketBleHelper.connectedBleDevice = null
                        }
                        onConnectedListeners.forEach {
                            it.onDisconnect()
                        }
                    }

                }
            })
        }, 500)

    }

    /**
     * The shared fields are read when the 1000 ms delay fires, not when it is scheduled, so a
     * disconnect in between passes the cleared values.
     */
    internal fun indicateBle() {
        mHandler.postDelayed({
            Log.d(
                TAG,
                "indicate and read @ " +
                        "service uuid:" + BracketBleHelper.uuidService +
                        ", indicate uuid:" + BracketBleHelper.uuidCharacteristic
            )
            BleManager.getInstance().indicate(
                BracketBleHelper.connectedBleDevice,
                BracketBleHelper.uuidService,
                BracketBleHelper.uuidCharacteristic,
                object : BleIndicateCallback() {
                    override fun onIndicateSuccess() {
                        Log.i(TAG, "onIndicateSuccess")
                    }

                    override fun onIndicateFailure(exception: BleException) {
                        Log.e(TAG, "onIndicateFailure $exception")
                    }

                    // Each packet becomes an OnIndicateDataEvent; notifyBle posts the same event
                    // type, so subscribers cannot tell which mode delivered it.
                    override fun onCharacteristicChanged(data: ByteArray) {
                        Log.d(TAG, "onCharacteristicChanged ${BracketBleHelper.byteToHex(data)}")
                        EventBus.getDefault().post(OnIndicateDataEvent(data))
                    }
                })
        }, 1000)


    }

    internal fun notifyBle() {
        mHandler.postDelayed({
            Log.d(
                TAG,
                "notify and read @ " +
                        "service uuid:" + BracketBleHelper.uuidService +
                        ", indicate uuid:" + BracketBleHelper.uuidCharacteristic
            )
            BleManager.getInstance().notify(
                BracketBleHelper.connectedBleDevice,
                BracketBleHelper.uuidService,
                BracketBleHelper.uuidCharacteristic,
                object : BleNotifyCallback(){
                    override fun onNotifySuccess() {
                        Log.i(TAG, "onNotifySuccess")
                    }

                    override fun onNotifyFailure(exception: BleException?) {
                        Log.e(TAG, "onNotifyFailure $exception")
                    }

                    override fun onCharacteristicChanged(data: ByteArray) {
                        Log.d(TAG, "onCharacteristicChanged ${BracketBleHelper.byteToHex(data)}")
                        EventBus.getDefault().post(OnIndicateDataEvent(data))
                    }

                })
        }, 1000)
    }

    /**
     * Writes go through BracketBleHelper, which targets the device and UUIDs stored in its shared
     * fields by onConnectSuccess.
     */
    fun writeBle(data: ByteArray, onWriteDataListener: OnWriteDataListener? = null) {
        BracketBleHelper.writeBle(data, onWriteDataListener)
    }

    /**
     * Clears the same three shared fields the passive-disconnect branch clears, but
     * unconditionally and for any device.
     */
    internal fun disconnect() {
        stopScan()
        BleManager.getInstance().disconnectAllDevice()
        BracketBleHelper.uuidService = ""
        BracketBleHelper.uuidCharacteristic = ""
        BracketBleHelper.connectedBleDevice = null
    }


    /**
     * Only cancels a scan that onScanStarted confirmed. During startScan's 5000 ms delay this does
     * nothing, and the delayed scan still runs.
     */
    fun stopScan() {
        if (isScanning) {
            BleManager.getInstance().cancelScan();
        }
    }

    /**
     * A failed start leaves isScanning false and notifies no listener.
     */
    override fun onScanStarted(success: Boolean) {
        Log.d(TAG, "onScanStarted:$success")
        mHandler.post {
            if (success) {
                isScanning = true
                onScanResultListeners.forEach {
                    it?.onScanStarted(success, scanName)
                }
            }

        }
    }

    /**
     * Every device found is forwarded unfiltered; the scanName filter is applied only to the final
     * list in onScanFinished.
     */
    override fun onScanning(bleDevice: BleDevice) {
        val name = bleDevice.name
        Log.d(TAG, "Find device :${bleDevice.device}-$name with scan name $scanName")

        mHandler.post {
            onScanResultListeners.forEach {
                it?.onScanning(bleDevice.device, scanName)
            }
        }

    }

    override fun onScanFinished(scanResultList: MutableList<BleDevice>) {
        Log.d(TAG, "onScanFinished,get ${scanResultList.size} devices")
        isScanning = false
        val devices = ArrayList<BluetoothDevice>()
        scanResultList.forEach {
            // This is a substring match, so scanName "BR" keeps both "BR-01" and "XBR-2". When a
            // filter is set, devices without a name are dropped; with scanName null, every device
            // is kept.
            if (scanName == null || it.device.name?.contains(scanName!!) == true) {
                devices.add(it.device)
            }

        }
        mHandler.post {
            onScanResultListeners.forEach {
                it?.onScanFinished(devices, scanName)
            }
        }
    }


    /**
     * The bracket that passed the authorisation check (BracketBluetoothUtils.checkAuthorized) is
     * the one connected over BLE, unless it already is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthedEvent(event: OnAuthedEvent) {
        // Connects only when the authorised device differs from the stored one by MAC. A repeated
        // event for the connected bracket therefore does nothing.
        val device = event.authedDevice ?: return
        if (BracketBleHelper.connectedBleDevice?.mac != device.address) {
            connect(device)
        }
    }

    /**
     * Removes the receiver and EventBus subscriber before disconnecting, so neither can start new
     * work. Then it drops pending handler posts, including delayed scan, connect, subscribe and
     * write blocks.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        app.unregisterReceiver(bluetoothStateChangeReceiver)
        EventBus.getDefault().unregister(this)
        disconnect()
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Unlike onScanFinished, the name check here is a prefix match built from scanName as a regex,
     * so characters with regex meaning in scanName act as such.
     */
    private val bluetoothStateChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            val device = intent?.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)
            // Unnamed devices are always ignored. With scanName "BR", "BR-01" passes and "XBR"
            // does not. A null or empty scanName lets any named device through.
            if (device?.name == null || (scanName?.isNotEmpty() == true && !Pattern.compile("^(${scanName})[\\s\\S]*")
                    .matcher(device.name).matches())
            ) {
                return
            }
            when (intent?.action) {
                BluetoothDevice.ACTION_ACL_CONNECTED -> {
                    Log.d(
                        TAG,
                        "蓝牙：${device.name}已连接 with type ${device.type}"
                    )
                    // LE-only devices are skipped, so only classic or dual links produce
                    // OnBluetoothConnectEvent; the BLE link itself is reported through the GATT
                    // callbacks instead.
                    if (device.type == BluetoothDevice.DEVICE_TYPE_CLASSIC || device.type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                        EventBus.getDefault().post(OnBluetoothConnectEvent(device, true))
                    }
                }
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    Log.w(
                        TAG,
                        "蓝牙：${device.name}断开连接 with type ${device.type}"
                    )
                    if (device.type == BluetoothDevice.DEVICE_TYPE_CLASSIC || device.type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                        EventBus.getDefault()
                            .post(OnBluetoothConnectEvent(device, false))
                    }

                }
            }
        }
    }


}
