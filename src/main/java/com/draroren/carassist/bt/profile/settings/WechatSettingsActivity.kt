/*
 * Settings screen with two switches: one turns the WeChat feature on or off, the other turns all
 * group messages on or off. Each switch change is saved through WechatHelper. The main switch also
 * enables or disables the group switch, and tapping a row flips its switch.
 */
package com.draroren.carassist.bt.profile.settings

import android.os.Bundle
import android.view.View
import android.widget.Switch

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.draroren.carassist.bt.profile.R

class WechatSettingsActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wechat_settings)
        val toolbar = findViewById<Toolbar>(R.id.my_toolbar)!!
        toolbar.title = ""
        setSupportActionBar(toolbar)
        // The toolbar's navigation button closes this screen.
        toolbar.setNavigationOnClickListener { this.finish() }
        findViewById<Switch>(R.id.sw_wechat_enable)!!
            .setOnCheckedChangeListener { _, isChecked ->
                findViewById<Switch>(R.id.sw_wechat_group_message_enable)!!.isEnabled = isChecked
                WechatHelper.wechatEnable(this, isChecked)
            }
        findViewById<Switch>(R.id.sw_wechat_group_message_enable)!!
            .setOnCheckedChangeListener { _, isChecked ->
                WechatHelper.allGroupMessagesEnable(this, isChecked)
            }
        // Stored values are applied after the listeners are attached. If a value differs from the
        // switch's current state, its listener fires, writes the same value back and, for the main
        // switch, updates whether the group switch is enabled.
        findViewById<Switch>(R.id.sw_wechat_enable)!!.isChecked =
            WechatHelper.wechatEnable(this)
        findViewById<Switch>(R.id.sw_wechat_group_message_enable)!!.isChecked =
            WechatHelper.allGroupMessagesEnable(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_wechat_enable -> {
                findViewById<Switch>(R.id.sw_wechat_enable)!!.isChecked =
                    !findViewById<Switch>(R.id.sw_wechat_enable)!!.isChecked
            }
            R.id.ll_wechat_group_message_enable -> {
                // The group row flips its switch only while the main switch is on, which matches
                // the group switch being disabled otherwise.
                if (findViewById<Switch>(R.id.sw_wechat_enable)!!.isChecked) {
                    findViewById<Switch>(R.id.sw_wechat_group_message_enable)!!.isChecked =
                        !findViewById<Switch>(R.id.sw_wechat_group_message_enable)!!.isChecked
                }
            }
        }
    }

}
