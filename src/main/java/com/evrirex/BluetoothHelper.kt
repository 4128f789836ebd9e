/*
 * Groups the callback interfaces for BLE connection, write results, incoming data and scanning;
 * onStartConnect and onDisconnect have empty default bodies, so a connect listener must handle
 * only failure and success.
 */
package com.evrirex

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt

class BluetoothHelper {

    interface OnBleConnectListener {
        fun onStartConnect() {}
        fun onConnectFailed()
        fun onConnectSuccess(gatt: BluetoothGatt)
        fun onDisconnect() {}
    }


    interface OnWriteDataListener {
        fun onWriteDataFailed(code: Int, desc: String)
        fun onWriteDataSuccess()
    }

    interface OnIndicateDataListener {
        fun onIndicateData(data: ByteArray)
    }

    interface OnScanResultListener {
        fun onScanStarted(success: Boolean, tag: String? = null)
        fun onScanning(bleDevice: BluetoothDevice, tag: String? = null)
        fun onScanFinished(scanResultList: List<BluetoothDevice>, tag: String? = null)
    }


}
