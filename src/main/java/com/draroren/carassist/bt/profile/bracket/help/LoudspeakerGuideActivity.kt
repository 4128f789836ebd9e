/*
 * Shows the loudspeaker playback guide screen with a toolbar that has no title and whose
 * navigation button closes the screen; when onClick receives the view with id tv_open_bt_setting,
 * it opens the system Bluetooth settings.
 */
package com.draroren.carassist.bt.profile.bracket.help

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.draroren.carassist.bt.profile.R

/**
 * 喇叭播放指引页
 */
class LoudspeakerGuideActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * 创建
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loudspeaker_guide)

        //显示Toolbar
        val toolbar = findViewById<Toolbar>(R.id.my_toolbar).apply {
            // The title is set to an empty string so the toolbar does not show the activity label.
            title = ""
        }
        setSupportActionBar(toolbar)
        //设置返回按钮事件
        toolbar.setNavigationOnClickListener {
            // Returning from the guide only closes this screen; there is nothing to save first.
            finish()
        }
    }

    /**
     * 点击事件
     */
    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (v?.id) {
            R.id.tv_open_bt_setting -> {
                startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
            }
        }
    }


}
