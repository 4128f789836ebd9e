/*
 * Runs an Android bound service that drives the FastBle library for one device at a time. It scans
 * with a timeout, connects by address, subscribes to indications or notifications, and writes
 * data, passing results to the registered listener collections. onCreate must run before any other
 * call, because it configures and initializes FastBle and registers the Bluetooth receiver that
 * onDestroy unregisters. A disconnect schedules a new scan, and a restarting scan that ends with
 * no connected device schedules another after a growing delay. The shared integer state is written
 * by scans, disconnects and the receiver, and the receiver posts each change it records on
 * EventBus.
 */
package cn.com.zalsara.bluetooth.ble

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.util.Log
import com.clj.fastble.BleManager as FastBle
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleIndicateCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.scan.BleScanRuleConfig
import org.greenrobot.eventbus.EventBus
import java.util.Timer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.regex.Pattern
import kotlin.math.pow

class BleService : Service() {

    /**
     * Device of the current connection. It is set only in onConnectSuccess and cleared on connect
     * failure or in disconnectAll. Indicate, notify, write and the retry check in onScanFinished
     * all target it, so they have no connected device until a connect succeeds.
     */
    var bleDevice: BleDevice? = null
    private val binder: LocalBinder = LocalBinder()

    /**
     * Shared status code written by scanning (10, 11), by disconnectAll (0) and by the broadcast
     * receiver. The scan paths leave it unchanged when it is 200, so a value set by an ACL
     * connection is not replaced by 11.
     */
    var state: Int = 0
    /**
     * When not empty, the receiver ignores device broadcasts whose device name does not start with
     * this text. The text is inserted into a regular expression, so any regex metacharacters in it
     * keep their special meaning.
     */
    var namePrefix: String = ""
    /**
     * Cleared first in onDestroy so that the disconnect callback fired while connections are torn
     * down does not queue a new scan.
     */
    private var serviceActive = false

    override fun onCreate() {
        super.onCreate()

        serviceActive = true
        // Configures FastBle before init: one reconnect attempt after 5000 ms, and a 5000 ms
        // timeout for each GATT operation.
        FastBle.getInstance().enableLog(true).setReConnectCount(1, 5000).setOperateTimeout(5000)
        FastBle.getInstance().init(application)

        val serviceFilter = IntentFilter()
        serviceFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        serviceFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        serviceFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        serviceFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        registerReceiver(stateReceiver, serviceFilter)

        retryCount = 0
    }

    /**
     * Receives every byte array that arrives from indications, notifications and reads; it is
     * internal so that ReadCallback can reach it. Because it is a list, a listener added twice is
     * called twice, unlike the set-backed scan and connect listeners.
     */
    internal val dataListeners = CopyOnWriteArrayList<BleManager.OnIndicateDataListener>()

    /**
     * Created with the looper of the constructing thread. It carries the delayed indicate, notify
     * and rescan actions, and stopScan drops all of them at once.
     */
    private val handler = Handler()
    /**
     * Blocks overlapping scans. It is volatile because FastBle callbacks clear it and the retry
     * timer thread reads it when it calls startScan.
     */
    @Volatile private var scanning = false
    private val scanListeners = CopyOnWriteArraySet<BleManager.OnScanResultListener>()
    private val connectListeners = CopyOnWriteArraySet<BleManager.OnBleConnectListener>()

    fun addScanListener(onScanResultListener: BleManager.OnScanResultListener) {
        scanListeners.add(onScanResultListener)
    }

    fun removeScanListener(onScanResultListener: BleManager.OnScanResultListener) {
        scanListeners.remove(onScanResultListener)
    }

    fun addConnectListener(onScanResultListener: BleManager.OnBleConnectListener) {
        connectListeners.add(onScanResultListener)
    }

    fun removeConnectListener(onScanResultListener: BleManager.OnBleConnectListener) {
        connectListeners.remove(onScanResultListener)
    }

    /**
     * Starts one timed scan unless another is already running. name filters only the final device
     * list, by substring of the device name; onScanning reports every device found. With restart
     * true, a scan that ends while no device is connected schedules another one through
     * ScanRetryTask, with exponential backoff.
     */
    @Synchronized
    fun startScan(timeout: Long, name: String? = null, restart: Boolean = false) {
        if (scanning) {
            Log.w(TAG, "Already scanning,return")
            return
        }
        scanning = true
        // A newly started scan replaces any pending retry.
        retryTimer?.cancel()

        Log.d(TAG, "Start to scan")
        // Remembered so that the rescan after a disconnect looks for the same name.
        scanName = name
        val scanRuleConfig = BleScanRuleConfig.Builder().setScanTimeOut(timeout).build()
        FastBle.getInstance().initScanRule(scanRuleConfig)
        state = 10
        FastBle.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(started: Boolean) {
                Log.d(TAG, "onScanStarted:$started")
                if (started) {
                    scanListeners.forEach { it.onScanStarted(true, name) }
                } else {
                    // A scan that fails to start still reports an empty finish. Listeners waiting
                    // for a result are released, and a later startScan is not blocked by the
                    // scanning flag.
                    scanning = false
                    scanListeners.forEach { it.onScanFinished(mutableListOf(), name) }
                }
            }

            override fun onScanning(foundDevice: BleDevice) {
                Log.d(TAG, "Find device :" + foundDevice.device + "-" + foundDevice.name + " with scan name " +
                        name)
                scanListeners.forEach { it.onScanning(foundDevice.device, name) }
            }

            override fun onLeScan(foundDevice: BleDevice?) {

            }

            override fun onScanFinished(list: List<BleDevice>) {
                Log.d(TAG, "onScanFinished,get " + list.size + " devices")
                // 搜索到了device，已扫描完毕
                if (state != 200) {
                    state = 11
                }
                scanning = false
                val devices = ArrayList<BluetoothDevice>()
                for (bleDevice in list) {
                    // When a name is given, devices with a null name are dropped, because the safe
                    // call yields null rather than true. For example, name "Z1" keeps "Z1-Pro" and
                    // "AZ1" but not an unnamed device.
                    if (name != null) {
                        if (bleDevice.device.name?.contains(name) == true) {
                            devices.add(bleDevice.device)
                        }
                    } else {
                        devices.add(bleDevice.device)
                    }
                }
                scanListeners.forEach { it.onScanFinished(devices, name) }

                // 没连接上任何设备，retry
                if (restart && bleDevice == null) {
                    retryTimer?.cancel()

                    retryCount += 1

                    // After nine scheduled retries, the tenth empty finish resets the counter to
                    // zero and schedules nothing.
                    if (retryCount >= 10) {
                        retryCount = 0
                        Log.e(TAG, "Scan too mach times")
                        return
                    }

                    // The delay doubles with each attempt: retryCount 1 gives 2000 ms, 3 gives
                    // 8000 ms, and 9 gives 512000 ms.
                    val delay = (2.0.pow(retryCount) * 1000).toLong()
                    Log.i(TAG, "No device connected, will retry to scan " + delay + " ms later")
                    // A new Timer is created for each retry and runs ScanRetryTask on its own
                    // thread; the previous timer was cancelled above.
                    retryTimer = Timer()
                    retryTimer?.schedule(ScanRetryTask(this@BleService, name), delay)
                }
            }


        })
    }

    fun stopScan() {
        Log.d(TAG, "stopScan")
        // 停止搜索设备
        handler.removeCallbacksAndMessages(null)
        if (state != 200) {
            state = 11
        }
        if (scanning) {
            // cancelScan is called only while a scan is flagged as running, but the retry timer is
            // cancelled in every case.
            FastBle.getInstance().cancelScan()
        }
        scanning = false
        retryTimer?.cancel()
    }

    /**
     * Connects by MAC address. Each outcome goes first to the per-call callback, which may be
     * null, and then to every registered connect listener.
     */
    fun connect(bluetoothDevice: BluetoothDevice, callback: BleManager.OnBleConnectListener?) {
        FastBle.getInstance().connect(bluetoothDevice.address, object : BleGattCallback() {

            override fun onDisConnected(
                isActive: Boolean,
                bleDevice: BleDevice,
                gatt: BluetoothGatt?,
                status: Int
            ) {
                Log.w(TAG, "Disconnect to " + bleDevice.mac)
                // disconnectAll sets state to 0 and clears bleDevice, so the restarting scan
                // queued below finds no connected device and keeps retrying when it finishes.
                disconnectAll()
                if (serviceActive) {
                    Log.i(TAG, "Ble disconnect, will scan " + BLE_RETRY_INTERVAL + " ms later")
                    handler.postDelayed({
                        Log.d(TAG, "Start scan because disconnect")
                        // Uses the last scan name with restart set, so reconnection attempts
                        // continue with backoff.
                        startScan(SCAN_INTERVAL, scanName, true)
                    }, BLE_RETRY_INTERVAL)
                }
                callback?.onDisconnect()
                connectListeners.forEach { it.onDisconnect() }
            }

            override fun onConnectFail(bleDevice: BleDevice, exception: BleException?) {
                Log.e(TAG, "Failed to connect " + bleDevice.name + "(" + bleDevice.mac + ") " + exception)
                this@BleService.bleDevice = null
                callback?.onConnectFailed()
                connectListeners.forEach { it.onConnectFailed() }
            }

            override fun onStartConnect() {
                Log.d(TAG, "Start connect to $bluetoothDevice")
                callback?.onStartConnect()
                connectListeners.forEach { it.onStartConnect() }
            }

            override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt, status: Int) {
                Log.i(TAG, "Connect to " + bleDevice.name + "(" + bleDevice.mac + ") success")
                this@BleService.bleDevice = bleDevice

                // A successful connection ends the retry sequence: the counter goes back to zero
                // and any pending retry is cancelled.
                this@BleService.retryCount = 0
                retryTimer?.cancel()

                callback?.onConnectSuccess(gatt)
                connectListeners.forEach { it.onConnectSuccess(gatt) }
            }
        })
    }


    /**
     * Subscribes to indications after a fixed 1000 ms handler delay, using whatever bleDevice
     * holds when the delay expires. Each changed value is passed to every data listener.
     */
    fun startIndicate(serviceUuid:String, indicateUuid:String) {
        handler.postDelayed({
            Log.d(TAG, "indicate and read @ service uuid:" + serviceUuid + ", indicate uuid:" + indicateUuid)
            FastBle.getInstance().indicate(bleDevice, serviceUuid, indicateUuid, object : BleIndicateCallback() {
                override fun onCharacteristicChanged(data: ByteArray) {
                    Log.d(TAG, "onCharacteristicChanged " + toHex(data))
                    dataListeners.forEach{it.onIndicateData(data)}
                }
                override fun onIndicateSuccess() {
                    Log.i(TAG, "onIndicateSuccess")
                }
                override fun onIndicateFailure(exception: BleException) {
                    Log.e(TAG, "onIndicateFailure $exception")
                }
            })
        }, 1000)
    }

    /**
     * Works like startIndicate but subscribes to notifications; the second parameter names the
     * notify characteristic.
     */
    fun startNotify(serviceUuid: String,indicateUuid: String) {
        handler.postDelayed({
            Log.d(TAG, "notify and read @ service uuid:" + serviceUuid + ", indicate uuid:" + indicateUuid)
            FastBle.getInstance().notify(bleDevice, serviceUuid, indicateUuid, object : BleNotifyCallback() {
                override fun onCharacteristicChanged(data: ByteArray) {
                    Log.d(TAG, "onCharacteristicChanged " + toHex(data))
                    dataListeners.forEach{it.onIndicateData(data)}
                }
                override fun onNotifySuccess() {
                    Log.i(TAG, "onNotifySuccess")
                }
                override fun onNotifyFailure(exception: BleException?) {
                    Log.e(TAG, "onNotifyFailure $exception")
                }
            })
        }, 1000)
    }


    /**
     * Drops every FastBle connection and resets state and bleDevice. It is also called from
     * onDisConnected and onDestroy.
     */
    fun disconnectAll() {
        Log.d(TAG, "disconnectAllDevice")
        FastBle.getInstance().disconnectAllDevice()

        state = 0
        bleDevice = null
    }


    /**
     * FastBle may split the data into several packets. WriteCallback waits for the last packet,
     * then reads the characteristic back if it is readable.
     */
    fun writeData(data: ByteArray, uuid: String, writeUuid: String, listener: BleManager.OnWriteDataListener?) {
        FastBle.getInstance().write(bleDevice, uuid, writeUuid, data, WriteCallback(data, listener, this,uuid,writeUuid))
    }


    /**
     * This method and addDataCallback both add to the same list.
     */
    fun addDataListener(listener: BleManager.OnIndicateDataListener) {
        dataListeners.add(listener)
    }

    fun addDataCallback(listener: BleManager.OnIndicateDataListener) {
        dataListeners.add(listener)
    }

    companion object {
        private const val BLE_RETRY_INTERVAL: Long = 5000
        private const val SCAN_INTERVAL: Long = 8000
        private const val TAG = "BleService"

        /**
         * Formats each byte as "0x" plus two lowercase hex digits and a space. A negative byte
         * prints as its unsigned value, so the bytes 1 and -1 give "0x01 0xff " with a trailing
         * space.
         */
        fun toHex(bytes: ByteArray) : String {
            val stringBuilder = StringBuilder()
            bytes.forEach {
                stringBuilder.append("0x%02x ".format(it))
            }
            return stringBuilder.toString()
        }
    }


    /**
     * Returned from onBind so that an in-process client can call the service instance directly.
     */
    inner class LocalBinder : Binder() {

        fun getService(): BleService {
            return this@BleService
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    override fun onDestroy() {
        serviceActive = false
        super.onDestroy()
        Log.d(TAG, "onDestroy")

        retryTimer?.cancel()

        scanListeners.clear()
        dataListeners.clear()
        stopScan()
        disconnectAll()

        // Matches the registration in onCreate; Android throws when unregistering a receiver that
        // was never registered.
        unregisterReceiver(stateReceiver)
        FastBle.getInstance().destroy()
    }


    /**
     * Timer for the pending scan retry. It is replaced on each scheduled retry and cancelled by a
     * new scan, stopScan, a successful connect or onDestroy.
     */
    private var retryTimer: Timer? = null
    /**
     * Count of consecutive restarting scans that ended without a connection; it sets the backoff
     * delay.
     */
    private var retryCount: Int = 0

    private var scanName:String? = null


    /**
     * Maps system Bluetooth broadcasts to state and posts a BleStatusEvent with the device and the
     * new state for each change it records. Adapter events carry a null device.
     */
    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Adapter on/off broadcasts carry no device extra. Other intents with no device, or
            // with a device whose name is null, are dropped before the action is checked.
            if (intent == null) return

            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

            val devName = device?.name
            if (devName == null && intent.action != BluetoothAdapter.ACTION_STATE_CHANGED) return

            if (devName != null && namePrefix.isNotEmpty()) {
                // Accepts names that start with namePrefix: the prefix "ZS" accepts "ZS-100" and
                // rejects "AZS".
                val p = Pattern.compile("^(" + namePrefix + ")" + "[\\s\\S]*")
                val m = p.matcher(devName)
                val found = m.matches()
                if (!found) {
                    return
                }
            }
            val action = intent.action

            when (action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                    // Only STATE_OFF and STATE_ON change state; the two transitional states are
                    // only logged.
                    when (adapterState) {
                        BluetoothAdapter.STATE_OFF -> {
                            Log.d(TAG, "蓝牙关闭")
                            state = 500
                            EventBus.getDefault().post(BleManager.BleStatusEvent(device, state))
                        }
                        BluetoothAdapter.STATE_TURNING_OFF -> Log.d(TAG, "蓝牙正在关闭")
                        BluetoothAdapter.STATE_ON -> {
                            Log.d(TAG, "蓝牙开启")
                            state = 0
                            EventBus.getDefault().post(BleManager.BleStatusEvent(device, state))
                        }
                        BluetoothAdapter.STATE_TURNING_ON -> Log.d(TAG, "蓝牙正在开启")
                    }
                }
                BluetoothDevice.ACTION_ACL_CONNECTED -> {
                    Log.d(TAG, "蓝牙：" + devName + "已连接 with type " + device?.type)
                    // Classic devices set 210 and all other device types set 200; the disconnect
                    // branch below uses 410 and 400 in the same way.
                    if (device?.type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                        state = 210
                        EventBus.getDefault().post(BleManager.BleStatusEvent(device, state))
                    } else {
                        state = 200
                        EventBus.getDefault().post(BleManager.BleStatusEvent(device, state))
                    }
                }
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    Log.w(TAG, "蓝牙：" + devName + "断开连接 with type " + device?.type)
                    if (device?.type == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                        state = 410
                        EventBus.getDefault().post(BleManager.BleStatusEvent(device, state))
                    } else {
                        state = 400
                        EventBus.getDefault().post(BleManager.BleStatusEvent(device, state))
                    }
                }
                // Both completed bonding and bond removal record 201; bonding in progress is only
                // logged.
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> when (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)) {
                    BluetoothDevice.BOND_BONDING -> Log.d(TAG, "蓝牙" + devName + "正在配对")
                    BluetoothDevice.BOND_BONDED -> {
                        Log.d(TAG, "蓝牙" + devName + "已经配对")
                        state = 201
                        EventBus.getDefault().post(BleManager.BleStatusEvent(device, state))
                    }
                    BluetoothDevice.BOND_NONE -> {
                        Log.d(TAG, "蓝牙" + devName + "删除配对")
                        state = 201
                        EventBus.getDefault().post(BleManager.BleStatusEvent(device, state))
                    }
                }
            }
        }
    }


}
