package cn.com.zalsara.bluetooth.ble

import android.util.Log
import com.a.a.b.f_2

class ReadCallback (private val bleService: BleService)
    : f_2() {

    override fun a(data: ByteArray) {
        Log.d("BleService", "onReadSuccess " + BleService.toHex(data))
        // Read results go to the same listeners as indicate and notify data, so a listener cannot
        // tell the sources apart.
        bleService.dataListeners.forEach { it.onDataReceived(data) }
    }

    override fun a(exception: com.a.a.d.a_2?) {
        Log.e("BleService", "onReadFailure $exception")
    }
}
