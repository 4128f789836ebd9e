/*
 * Shows the FM frequency that a bracket reports over BLE. On resume the activity registers itself
 * for indicate data and queues a query write for after the current UI work, but only when both the
 * service and characteristic UUIDs are known. Replies arrive in onIndicateData, which parses
 * matching frames into the frequency text view. The listener is removed on pause, so replies are
 * not handled while the screen is hidden. A click either closes the screen or opens frequency
 * settings and then closes this one.
 */
package com.draroren.carassist.bt.profile.bracket.ui.search

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import cn.com.zalsara.bluetooth.ble.BleManager
import com.draroren.carassist.bt.profile.R
import com.draroren.carassist.bt.profile.frequency.BracketBluetoothUtils
import com.draroren.carassist.bt.profile.frequency.FrequencySettingActivity

class FmTestActivity : AppCompatActivity(), View.OnClickListener, BleManager.OnIndicateDataListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fm_test)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        BleManager.addOnIndicateDataListener(this)
        // Posting to the view defers the write to the main thread's message queue, after the
        // current resume work.
        findViewById<TextView>(R.id.startUseTextView).post {
            if (BracketBluetoothUtils.getUuidService() != null
                    && BracketBluetoothUtils.getUuidCharacteristic() != null) {
                BleManager.write(BracketBluetoothUtils.getFmQueryCommand(),
                        BracketBluetoothUtils.getUuidService()!!,
                        BracketBluetoothUtils.getUuidCharacteristic()!!, null)
            }
        }
    }

    override fun onIndicateData(data: ByteArray) {
        // Only 5-byte frames starting with 0xAA 0xFE are parsed; any other indication is ignored
        // here.
        if (data.size == 5 && data[0] == 0xAA.toByte() && data[1] == 0xFE.toByte()) {
            // Frequency comes as high and low byte, in tenths
            val fm = "${String.format("%x", data[2])}${String.format("%02x", data[3])}".trim().toInt(16)
            // The second part equals fm % 10, so 1000 shows as "100.0" and 875 as "87.5".
            Log.d(TAG, "Get fm ${fm/10}.${fm - fm/10*10}")
            findViewById<TextView>(R.id.fmTextView).text = "${fm/10}.${fm - fm/10*10}"

        }
    }

    override fun onPause() {
        super.onPause()
        // This pairs with the add in onResume, so each visible period registers exactly one
        // listener.
        BleManager.removeOnIndicateDataListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.startUseTextView -> {
                finish()
            }
            R.id.modifyTextView -> {
                startActivity(Intent(this, FrequencySettingActivity::class.java))
                finish()
            }
        }

    }

    companion object {
        const val TAG = "FmTestActivity"
    }
}
