/*
 * Lets the user choose an FM frequency, send it to a Bluetooth bracket and manage a list of saved
 * frequencies. The value is held as an integer MHz part and a tenths digit. The indicator view,
 * the step buttons and bracket reports all update it, and each of these paths ends in
 * onFmIndicatorChanged, which refreshes the label. At start the activity registers on EventBus and
 * queries the bracket once the indicator is laid out; the reply arrives in onIndicateData.
 */
package com.draroren.carassist.bt.profile.frequency

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.evrirex.BluetoothHelper
import com.evrirex.BracketBleHelper
import com.evrirex.OnIndicateDataEvent
import com.draroren.carassist.bt.profile.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FrequencySettingActivity : AppCompatActivity(), FrequencyIndicateView.OnFmIndicatorChangedListener, View.OnClickListener,
    FrequencyItemSettingFragment.OnFrequencySetListener {

    private lateinit var frequencyIndicateView: FrequencyIndicateView
    private lateinit var frequencyTextView: TextView
    /**
     * Integer MHz part of the selected frequency, kept between MIN_INTEGRAL_FREQUENCY and
     * MAX_INTEGRAL_FREQUENCY by onFmIndicatorChanged and onClick.
     */
    private var fmIntegral = MIN_INTEGRAL_FREQUENCY
    /**
     * Tenths digit, 0 to 9; 98.3 MHz is held as fmIntegral 98 and fmPoint 3.
     */
    private var fmPoint = 0
    /**
     * Time of the last accepted onFmSet call, used to drop sends less than one second apart.
     */
    private var lastFmSetTime: Long = 0L
    private val mHandler = Handler()
    /**
     * Looked up from the fragment manager on first need and reused afterwards.
     */
    private var fragment: FrequencyItemSettingFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frequency_setting)
        val tb = findViewById<Toolbar>(R.id.toolbar)
        tb.title = ""
        setSupportActionBar(tb)
        tb.setNavigationOnClickListener { finish() }
        // Registered before the query is written so the bracket's reply reaches onIndicateData;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this)

        frequencyTextView = findViewById(R.id.tv_frequency)
        frequencyIndicateView = findViewById(R.id.fiv_view)

        // Query the bracket's current frequency once the view is laid out
        frequencyIndicateView.post(Runnable {
            BracketBleHelper.writeBle(BracketBluetoothUtils.getFmQueryCommand(), object : BluetoothHelper.OnWriteDataListener {
                override fun onWriteDataFailed(code: Int, desc: String) {
                    runOnUiThread {
                        Toast.makeText(this@FrequencySettingActivity, "查询当前频率失败：$desc", Toast.LENGTH_LONG).show()
                    }
                }

                override fun onWriteDataSuccess() {
                }
            })
        })
        frequencyIndicateView.onFmIndicatorChangedListener = this
    }

    override fun onFrequencyRemove(item: FrequencyItem) {
        BracketBluetoothUtils.currentBracketFmDel(item.content, this)
        if (fragment == null) {
            fragment = supportFragmentManager.findFragmentById(R.id.fragmentFrequencyItem) as FrequencyItemSettingFragment?
        }
        fragment?.refresh()
    }

    /**
     * Calls within one second of the previous accepted one only show a toast and send nothing.
     */
    override fun onFmSet(fm: Float) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastFmSetTime < 1000L) {
            Toast.makeText(this, "您操作的太频繁啦", Toast.LENGTH_LONG).show()
            return
        }
        lastFmSetTime = currentTime
        // Splits fm into integer and tenths for the set command, e.g. 98.5 gives fm1 = 98 and fm2
        // = 985 - 980 = 5.
        val fm1 = fm.toInt()
        val fm2 = ((fm * 10) - (fm1 * 10)).toInt()
        BracketBleHelper.writeBle(BracketBluetoothUtils.fmSet(fm1, fm2), object : BluetoothHelper.OnWriteDataListener {
            override fun onWriteDataFailed(code: Int, desc: String) {
                Toast.makeText(this@FrequencySettingActivity, "设置频率失败（code：$code，cause：$desc）", Toast.LENGTH_SHORT).show()
            }

            override fun onWriteDataSuccess() {

            }
        })
    }

    override fun onFrequencySet() {
        // Adds the value currently shown, e.g. 98 and 3 give 98.3f, unless the saved list already
        // contains it.
        val newFm = fmIntegral + fmPoint / 10f
        val currentBracketFm = BracketBluetoothUtils.currentBracketFmGet(this)
        if (currentBracketFm != null && currentBracketFm.contains(newFm)) {
            Toast.makeText(this, "该频道已添加", Toast.LENGTH_LONG).show()
        } else {
            BracketBluetoothUtils.currentBracketFmAdd(newFm, this)
            if (fragment == null) {
                fragment = supportFragmentManager.findFragmentById(R.id.fragmentFrequencyItem) as FrequencyItemSettingFragment?
            }
            fragment?.refresh()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIndicateData(event: OnIndicateDataEvent) {
        val data = event.data
        // Only five-byte packets are handled; anything else leaves the state and the fragment
        // selection untouched.
        if (data.size != 5) {
            return
        }
        // Frequency report: AA FE <hi> <lo> ..., value in units of 0.1 MHz
        if (data[0] == 0xAA.toByte() && data[1] == 0xFE.toByte()) {
            val first = data[2]
            val firstHex = String.format("%02x", first)
            val second = data[3]
            val secondHex = String.format("%02x", second)
            val hex = firstHex + secondHex
            // The two bytes are printed as hex and parsed together as one number, e.g. 0x03 0xD7
            // gives "03d7" = 983, so fmIntegral 98 and fmPoint 3.
            val fm = hex.trim().toInt(16)
            fmIntegral = fm / 10
            fmPoint = fm - fmIntegral * 10
            Log.d(TAG, "Get fm $fmIntegral.$fmPoint")
            Toast.makeText(this, "当前频率为 $fmIntegral.$fmPoint MHz", Toast.LENGTH_SHORT).show()
            frequencyIndicateView.fmIndicator = fmIntegral
            onFmIndicatorChanged(fmIntegral)
        }
        // Runs for any five-byte packet, not only frequency reports, selecting the saved item
        // equal to the current value.
        if (fragment == null) {
            fragment = supportFragmentManager.findFragmentById(R.id.fragmentFrequencyItem) as FrequencyItemSettingFragment?
        }
        fragment?.select(fmIntegral + fmPoint / 10f)
    }


    /**
     * Only the integer part comes from the indicator; the tenths digit is kept, so moving the
     * indicator from 98.3 to 99 shows 99.3.
     */
    override fun onFmIndicatorChanged(fm: Int) {
        fmIntegral = fm
        if (fmIntegral >= MAX_INTEGRAL_FREQUENCY) {
            fmIntegral = MAX_INTEGRAL_FREQUENCY
        }

        if (fmIntegral <= MIN_INTEGRAL_FREQUENCY) {
            fmIntegral = MIN_INTEGRAL_FREQUENCY
        }
        frequencyTextView.text = "$fmIntegral.$fmPoint"
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        if (viewId != null) {
            if (viewId == R.id.iv_frequency_reduce) {
                // Steps down by 0.1 MHz with a borrow, e.g. 98.0 becomes 97.9; stepping below 87.0
                // is undone back to 87.0.
                fmPoint--
                if (fmPoint < 0) {
                    fmIntegral--
                    fmPoint += 10
                }

                if (fmIntegral < MIN_INTEGRAL_FREQUENCY) {
                    fmIntegral++
                    fmPoint = 0
                }

                frequencyIndicateView.fmIndicator = fmIntegral
                onFmIndicatorChanged(fmIntegral)
            } else if (viewId == R.id.iv_frequency_increase) {
                // Steps up by 0.1 MHz with a carry, e.g. 97.9 becomes 98.0; 108.9 would become
                // 109.0, which is pulled back to 108.9.
                fmPoint++
                if (fmPoint >= 10) {
                    fmIntegral++
                    fmPoint = 0
                }

                if (fmIntegral > MAX_INTEGRAL_FREQUENCY) {
                    fmIntegral--
                    fmPoint = 9
                }

                frequencyIndicateView.fmIndicator = fmIntegral
                onFmIndicatorChanged(fmIntegral)
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        const val TAG = "FrequencyActivity"
        /**
         * Bounds of the integer MHz part; with the tenths digit the reachable range is 87.0 to
         * 108.9.
         */
        const val MIN_INTEGRAL_FREQUENCY = 87
        const val MAX_INTEGRAL_FREQUENCY = 108
    }
}
