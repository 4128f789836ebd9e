/*
 * Shows the settings screen, where each switch mirrors one stored setting. In onCreate each switch
 * is first set from SettingsUtil, or from AdvertisingHelper for personalised ads, and only then
 * gets its listener. onCheckedChanged writes the new state back to the matching store, chosen by
 * the switch id. The companion helpers start this screen from either a Context or a Fragment.
 */
package com.draroren.carassist.bt.profile.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.evrirex.meishuadv.AdvertisingHelper
import com.draroren.carassist.bt.profile.R
import com.draroren.carassist.settings.SettingsUtil

class SettingsActivity : AppCompatActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    companion object {

        const val TAG: String = "SettingsActivity"

        /**
         * Starts the screen from any Context.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, SettingsActivity::class.java))
        }

        /**
         * Builds the intent from the fragment's context and launches it through the fragment
         * itself.
         */
        fun startActivity(fragment: Fragment) {
            fragment.startActivity(Intent(fragment.context, SettingsActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Find the toolbar view inside the activity layout
        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.my_toolbar)!!
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        toolbar.setTitle("")
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // Each switch is checked before its listener is attached; in the reverse order
        // onCheckedChanged would fire for every switch whose stored value differs from its layout
        // state and write that value straight back, and the ad switch would also show its toast on
        // every opening. The safe calls skip any switch missing from the layout.
        findViewById<Switch>(R.id.sw_always_on)?.isChecked = SettingsUtil.screenAlwaysOn
        findViewById<Switch>(R.id.sw_always_on)?.setOnCheckedChangeListener(this@SettingsActivity)

        findViewById<Switch>(R.id.sw_auto_hello)?.isChecked = SettingsUtil.autoHello
        findViewById<Switch>(R.id.sw_auto_hello)?.setOnCheckedChangeListener(this@SettingsActivity)

        findViewById<Switch>(R.id.sw_query_dial)?.isChecked = SettingsUtil.queryDial
        findViewById<Switch>(R.id.sw_query_dial)?.setOnCheckedChangeListener(this@SettingsActivity)

        findViewById<Switch>(R.id.sw_auto_app)?.isChecked = SettingsUtil.autoStartup
        findViewById<Switch>(R.id.sw_auto_app)?.setOnCheckedChangeListener(this@SettingsActivity)

        findViewById<Switch>(R.id.sw_auto_bluetooth)?.isChecked = SettingsUtil.autoEnableBluetooth
        findViewById<Switch>(R.id.sw_auto_bluetooth)?.setOnCheckedChangeListener(this@SettingsActivity)

        findViewById<Switch>(R.id.sw_wakeup_background)?.isChecked = SettingsUtil.enableWakeupBackground
        findViewById<Switch>(R.id.sw_wakeup_background)?.setOnCheckedChangeListener(this@SettingsActivity)

        // This switch reads from AdvertisingHelper rather than SettingsUtil, matching the branch
        // that writes it.
        findViewById<Switch>(R.id.sw_adv_personalized)?.isChecked = AdvertisingHelper.hasEnablePersonalized()
        findViewById<Switch>(R.id.sw_adv_personalized)?.setOnCheckedChangeListener(this@SettingsActivity)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Each id writes only its own setting, so a change to one switch never touches another;
        // ids not listed are ignored.
        when(buttonView?.id) {
            R.id.sw_always_on -> {
                SettingsUtil.screenAlwaysOn = isChecked
            }
            R.id.sw_auto_hello -> {
                SettingsUtil.autoHello = isChecked
            }
            R.id.sw_query_dial -> {
                SettingsUtil.queryDial = isChecked
            }
            R.id.sw_auto_app -> {
                SettingsUtil.autoStartup = isChecked
            }
            R.id.sw_auto_bluetooth -> {
                SettingsUtil.autoEnableBluetooth = isChecked
            }
            R.id.sw_wakeup_background -> {
                SettingsUtil.enableWakeupBackground = isChecked
            }
            R.id.sw_adv_personalized -> {
                // Only this branch gives feedback: a short toast says the change takes effect
                // after the app restarts, since the new value is stored but not applied to the
                // running app.
                AdvertisingHelper.enablePersonalized(isChecked)
                Toast.makeText(this, "设置成功，重启app生效", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_voice_speed -> {

            }
            R.id.rl_music_search -> {
            }
        }
    }

}
