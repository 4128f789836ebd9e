/*
 * Writes a byte payload to one BLE characteristic of the stored FastBle device and, once every
 * packet has been sent, reads the same characteristic back if it allows reads. The read result is
 * posted on the default EventBus as OnIndicateDataEvent. The caller's listener hears only about
 * the write. The singleton's mutable fields connectedBleDevice, uuidService and uuidCharacteristic
 * must be set before writeBle runs. byteToHex only formats bytes for the logs.
 */
package com.evrirex

import android.bluetooth.BluetoothDevice
import android.util.Log
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleReadCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import org.greenrobot.eventbus.EventBus

object BracketBleHelper {
    private const val TAG = "BracketBleHelper"

    var authedDevice: BluetoothDevice? = null

    var connectedBleDevice: BleDevice? = null

    /**
     * Compared as text with UUID.toString(), which is lowercase with hyphens, so a value in
     * another case never matches during the read-back lookup.
     */
    var uuidService = ""
    var uuidCharacteristic = ""

    /**
     * Each byte becomes two lowercase hex digits with a 0x prefix and a trailing space, so the
     * bytes 10 and -1 give "0x0a 0xff ". An empty array gives an empty string.
     */
    fun byteToHex(bytes: ByteArray): String {
        val builder = StringBuilder()
        bytes.forEach {
            builder.append(String.format("0x%02x ", it))
        }
        return builder.toString()
    }

    /**
     * With no stored device this fails at once with code -1. Otherwise BleManager performs the
     * write and reports the outcome later through the callback.
     */
    fun writeBle(data: ByteArray, onWriteDataListener: BluetoothHelper.OnWriteDataListener? = null) {
        if (connectedBleDevice == null) {
            onWriteDataListener?.onWriteDataFailed(-1, "当前设备不支持此功能")
            return
        }
        BleManager.getInstance().write(
            connectedBleDevice,
            uuidService,
            uuidCharacteristic,
            data,
            object : BleWriteCallback() {
                override fun onWriteFailure(exception: BleException) {
                    Log.e(TAG, "onWriteFailure:$exception")
                    onWriteDataListener?.onWriteDataFailed(exception.code, exception.description)
                }

                override fun onWriteSuccess(
                    current: Int,
                    total: Int,
                    justWrite: ByteArray?
                ) {
                    // A long payload is sent in packets, and this runs once per packet. Only when
                    // current equals total has all of it gone out, so the success callback and the
                    // read-back happen once.
                    if (current == total) {
                        Log.d(TAG, "onWriteSuccess:${byteToHex(data)}")
                        onWriteDataListener?.onWriteDataSuccess()
                        val gatt = BleManager.getInstance().getBluetoothGatt(connectedBleDevice)

                        // Finds the configured service and characteristic by comparing UUID
                        // strings. A null gatt or no match skips the read without any callback.
                        gatt?.services?.forEach {
                            if (uuidService == it.uuid.toString()) {
                                it.characteristics.forEach { chars ->
                                    if (uuidCharacteristic == chars.uuid.toString()) {
                                        // 支持读
                                        if ((chars.properties and 0x02) == 0x02) {
                                            BleManager.getInstance()
                                                .read(
                                                    connectedBleDevice,
                                                    it.uuid.toString(),
                                                    chars.uuid.toString(),
                                                    object : BleReadCallback() {
                                                        override fun onReadSuccess(data: ByteArray) {
                                                            Log.d(
                                                                TAG, "onReadSuccess ${
                                                                    byteToHex(
                                                                        data
                                                                    )
                                                                }"
                                                            )
                                                            // Read data reaches only EventBus subscribers.
                                                            // onWriteDataListener has already been told of
                                                            // success and hears nothing more.
                                                            EventBus.getDefault()
                                                                .post(
                                                                    OnIndicateDataEvent(
                                                                        data
                                                                    )
                                                                )
                                                        }

                                                        // A failed read is only logged. Neither the listener
                                                        // nor EventBus is notified.
                                                        override fun onReadFailure(exception: BleException?) {
                                                            Log.e(
                                                                TAG,
                                                                "onReadFailure $exception"
                                                            )
                                                        }

                                                    })
                                        }
                                        // A non-local return from the inline forEach that leaves
                                        // onWriteSuccess at the first matching characteristic,
                                        // whether or not a read was started.
                                        return
                                    }
                                }
                            }
                        }
                    }
                }
            })
    }

}
