/*
 * Hosts the profile screen. It uses the toolbar as its action bar with a back arrow and no title,
 * makes the status bar transparent, and adds ProfileMainFragment into fl_content. Tapping the home
 * arrow finishes the activity.
 */
package com.draroren.carassist.bt

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.draroren.carassist.bt.profile.ProfileMainFragment

class ProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        setSupportActionBar(findViewById(R.id.toolbar))
        ImmersionBar.with(this)
            .reset()
            .transparentStatusBar()
            .init()


        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(false)
        actionBar?.title = ""
        actionBar?.setHomeAsUpIndicator(R.drawable.icon_home_back)

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would duplicate it.
        if (savedInstanceState == null) {
            val fragment = ProfileMainFragment.newInstance(true)
            supportFragmentManager.beginTransaction().add(R.id.fl_content, fragment).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
