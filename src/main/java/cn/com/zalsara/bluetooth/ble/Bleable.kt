/*
 * Contract that BleManager implements for scanning, connecting, disconnecting, writing, and
 * registering scan and data listeners; the listener types are nested in BleManager.
 */
package cn.com.zalsara.bluetooth.ble

import android.bluetooth.BluetoothDevice

interface Bleable {

    fun addOnIndicateDataListener(onIndicateDataListener: BleManager.OnIndicateDataListener?)

    fun removeOnIndicateDataListener(onIndicateDataListener: BleManager.OnIndicateDataListener?)

    fun addOnScanResultListeners(onScanResultListener: BleManager.OnScanResultListener)

    fun removeOnScanResultListeners(onScanResultListener: BleManager.OnScanResultListener)

    /**
     * Overrides inherit this 10000 default, so BleManager.startScan can be called with only a tag.
     */
    fun startScan(timeout: Long = 10000, tag: String?)

    fun stopScan()

    fun connectBle(
        bluetoothDevice: BluetoothDevice,
        connectListener: BleManager.OnBleConnectListener?
    )

    fun disconnectBle()

    /**
     * A null listener is accepted, in which case the caller gets no result for the write.
     */
    fun write(data: ByteArray,uuid:String,writeUuid:String, onWriteDataListener: BleManager.OnWriteDataListener?)


}
