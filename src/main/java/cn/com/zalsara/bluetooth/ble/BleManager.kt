/*
 * A process-wide singleton that binds to BleService and forwards scanning, connection,
 * notify/indicate, write and listener calls to it. Call init first to store the application
 * context and a device-name filter. Then call start to request the bind. When the connection
 * arrives, the filter is copied onto the service as its name prefix and the start listener fires.
 * Most forwarding methods check mBound and do nothing while unbound, so calls made before
 * onStartComplete are dropped, while write reports a failure instead. destroy unbinds and resets
 * the binding state, so start must run again afterwards.
 */
package cn.com.zalsara.bluetooth.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder

import cn.com.zalsara.bluetooth.classic.BluetoothUtils

import com.clj.fastble.data.BleDevice

@SuppressLint("MissingPermission")
object BleManager : Bleable {
    private const val TAG = "ConvenientBLManager"
    private val mBluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    private var mService: BleService? = null
    private lateinit var context: Context
    /**
     * mBound becomes true only once the service is connected, while mBindRequested becomes true as
     * soon as bindService has been called; destroy relies on the latter.
     */
    private var mBound = false
    private var mBindRequested = false
    /**
     * Held here until the service exists, then applied as its namePrefix in onServiceConnected.
     */
    private var filter = ""

    interface OnServiceStartCompleteListener {
        fun onStartComplete()
    }

    private var onStartCompleteListener: OnServiceStartCompleteListener? = null
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast only succeeds when the service runs in this process and returns its
            // LocalBinder; otherwise it throws ClassCastException.
            val binder = service as BleService.LocalBinder
            mService = binder.getService()
            mBound = true
            mService?.namePrefix = filter
            onStartCompleteListener?.onStartComplete()
        }

        // The system calls this when the service goes away without an unbind, so mBindRequested
        // stays true and destroy still unbinds.
        override fun onServiceDisconnected(name: ComponentName) {
            mBound = false
            mService = null
        }
    }

    /**
     * Keeps the application context so the singleton does not hold an Activity; any method
     * touching context before this throws UninitializedPropertyAccessException.
     */
    fun init(context: Context, filter: String = "") {
        this.context = context.applicationContext
        this.filter = filter
    }

    fun start(onStartCompleteListener: OnServiceStartCompleteListener?) {
        // Overwrites any earlier listener, so only the last caller of start is notified.
        this.onStartCompleteListener = onStartCompleteListener
        Intent(context, BleService::class.java).also { intent ->
            context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
            mBindRequested = true
        }
    }

    fun bondedDevice(filter: String? = null): MutableSet<BluetoothDevice> {
        return BluetoothUtils.bondedDevice(filter)
    }

    fun hasBluetoothLowEnergy(): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
    }

    fun bluetoothEnable(): Boolean {
        return BluetoothUtils.bluetoothEnable()
    }

    /**
     * Unlike the other methods this skips the mBound check, but with mService null the listener is
     * still silently dropped.
     */
    override fun addOnScanResultListeners(onScanResultListener: OnScanResultListener) {
        mService?.addScanListener(onScanResultListener)
    }

    override fun removeOnScanResultListeners(onScanResultListener: OnScanResultListener) {
        if (mBound) {
            mService?.removeScanListener(onScanResultListener)
        }
    }

    fun addOnConnectedListeners(onScanResultListener: OnBleConnectListener) {
        if (mBound) {
            mService?.addConnectListener(onScanResultListener)
        }
    }

    fun removeOnConnectedListeners(onScanResultListener: OnBleConnectListener) {
        if (mBound) {
            mService?.removeConnectListener(onScanResultListener)
        }
    }

    override fun startScan(timeout: Long, tag: String?) {
        if (mBound) {
            mService?.startScan(timeout, tag)
        }
    }

    override fun stopScan() {
        if (mBound) {
            mService?.stopScan()
        }
    }

    /**
     * Returns 0 while unbound; the !! is sound only because mService is set whenever mBound is
     * true.
     */
    fun getBleDeviceStatus(): Int {
        return if (mBound) {
            mService!!.state
        } else {
            0
        }
    }

    fun setBleDeviceStatus(value:Int){
        if (mBound) {
            mService?.state = value
        }
    }

    /**
     * Yields null while unbound or when the service holds no device.
     */
    fun getConnectedBleDevice(): BluetoothDevice? {
        return mService?.bleDevice?.device
    }

    override fun connectBle(
        bluetoothDevice: BluetoothDevice,
        connectListener: OnBleConnectListener?
    ) {
        if (mBound) {
            mService?.connect(bluetoothDevice, connectListener)
        }
    }

    fun indicate(serviceUuid: String, indicateUuid: String) {
        if (mBound) {
            mService?.startIndicate(serviceUuid, indicateUuid)
        }
    }

    fun notify(serviceUuid: String, indicateUuid: String) {
        if (mBound) {
            mService?.startNotify(serviceUuid, indicateUuid)
        }
    }

    override fun disconnectBle() {
        if (mBound) {
            mService?.disconnectAll()
        }
    }

    /**
     * Locks on the BleManager object, so concurrent write calls enter the service one at a time.
     */
    @Synchronized
    override fun write(
        data: ByteArray,
        uuid: String,
        writeUuid: String,
        onWriteDataListener: OnWriteDataListener?
    ) {
        if (mBound) {
            mService?.writeData(data, uuid, writeUuid, onWriteDataListener)
        } else {
            // Code -1 marks the not-bound case so callers get a failure callback rather than
            // silence.
            onWriteDataListener?.onWriteDataFailed(-1, "Service not start")
        }
    }

    override fun addOnIndicateDataListener(onIndicateDataListener: OnIndicateDataListener?) {
        if (mBound) {
            // A null listener is ignored rather than added.
            onIndicateDataListener?.let { mService?.addDataListener(it) }
        }
    }

    override fun removeOnIndicateDataListener(onIndicateDataListener: OnIndicateDataListener?) {
        if (mBound) {
            mService?.dataListeners?.remove(onIndicateDataListener)
        }
    }


    /**
     * Unbinding only after start has requested a bind avoids the IllegalArgumentException that
     * unbindService throws for an unregistered connection. After this, start must run again.
     */
    fun destroy() {
        if (mBindRequested) {
            context.unbindService(mConnection)
            mBindRequested = false
            mBound = false
            mService = null
        }
        // Cleared even when no bind was requested, so a later reconnection cannot notify a stale
        // listener.
        onStartCompleteListener = null
    }

    interface OnScanResultListener {
        fun onScanStarted(success: Boolean, tag: String? = null)
        fun onScanning(bleDevice: BluetoothDevice, tag: String? = null)
        fun onScanFinished(scanResultList: MutableList<BluetoothDevice>, tag: String? = null)
    }

    interface OnBleConnectListener {
        fun onConnectSuccess(gatt: BluetoothGatt)
        fun onConnectFailed()
        /**
         * Empty defaults let implementers handle only success and failure.
         */
        fun onStartConnect() {}
        fun onDisconnect() {}
    }

    interface OnWriteDataListener {
        fun onWriteDataSuccess()
        fun onWriteDataFailed(code: Int, desc: String)
    }

    interface OnIndicateDataListener {
        fun onIndicateData(data: ByteArray)
    }

    /**
     * bleStatus defaults to 0, the same value getBleDeviceStatus reports while unbound.
     */
    data class BleStatusEvent(
        var bluetoothDevice: BluetoothDevice?,
        var bleStatus: Int = 0
    )
}
