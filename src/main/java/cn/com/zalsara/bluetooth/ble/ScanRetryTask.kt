/*
 * Timer task that starts another restarting 8000 ms scan with the remembered name, so that
 * BleService's backoff continues from the timer thread.
 */
package cn.com.zalsara.bluetooth.ble

import android.util.Log
import java.util.TimerTask

class ScanRetryTask (private val service: BleService, private val scanName:String?) : TimerTask() {
    override fun run() {
        Log.d("BleService", "Start scan because no device")
        service.startScan(8000, scanName, true)
    }
}
