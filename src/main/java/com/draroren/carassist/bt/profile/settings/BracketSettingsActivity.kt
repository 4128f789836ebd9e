/*
 * Shows a settings screen whose toolbar has an empty title and a navigation icon that finishes the
 * activity. Its click handler maps two row ids to guide screens, one for FM frequency setup and
 * one for the loudspeaker, each opened as a new activity.
 */
package com.draroren.carassist.bt.profile.settings

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.draroren.carassist.bt.profile.R
import com.draroren.carassist.bt.profile.bracket.help.LoudspeakerGuideActivity
import com.draroren.carassist.bt.profile.frequency.FrequencyGuideActivity

class BracketSettingsActivity : AppCompatActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bracket_settings)

        // Find the toolbar view inside the activity layout
        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.my_toolbar)!!
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        toolbar.setTitle("")
        setSupportActionBar(toolbar)
        // The toolbar's navigation button closes this screen instead of going up the back stack.
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun onClick(v: View?) {
        // A click from any view whose id is not listed here does nothing.
        when(v?.id) {
            R.id.ll_fm_settings -> {
                startActivity(Intent(this, FrequencyGuideActivity::class.java))
            }
            R.id.ll_bluetooth_loudspeaker -> {
                startActivity(Intent(this, LoudspeakerGuideActivity::class.java))
            }
        }
    }
}
