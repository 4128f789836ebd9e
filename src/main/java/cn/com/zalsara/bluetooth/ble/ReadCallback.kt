/*
 * Handles the result of a FastBle characteristic read. The bytes of a successful read go to every
 * data listener of the given BleService, the same path as indicated data, and a failure is only
 * logged.
 */
package cn.com.zalsara.bluetooth.ble

import android.util.Log
import com.clj.fastble.callback.BleReadCallback
import com.clj.fastble.exception.BleException

class ReadCallback (private val bleService: BleService)
    : BleReadCallback() {

    override fun onReadSuccess(data: ByteArray) {
        Log.d("BleService", "onReadSuccess " + BleService.toHex(data))
        bleService.dataListeners.forEach { it.onIndicateData(data) }
    }

    override fun onReadFailure(exception: BleException?) {
        Log.e("BleService", "onReadFailure $exception")
    }
}
