/*
 * Guide screen that sends clicks, by view id, either to the system Bluetooth settings or to
 * FrequencySettingActivity, and closes itself from the toolbar's navigation button.
 */
package com.draroren.carassist.bt.profile.frequency

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.draroren.carassist.bt.profile.R

class FrequencyGuideActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * A null view or any other id falls through and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_open_bt_setting -> {
                startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
            }
            R.id.tv_frequency_adjust -> {
                startActivity(Intent(this, FrequencySettingActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frequency_guide)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The title is blanked before the toolbar becomes the action bar, so no title text shows.
        toolbar.title = ""
        setSupportActionBar(toolbar)

        toolbar.setNavigationOnClickListener {
            finish()
        }
    }
}
