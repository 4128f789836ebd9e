/*
 * Hosts the radio collection screen: a back button that finishes the activity, a fixed title, and
 * a tab strip over a ViewPager holding one MusicCollectFragment per tab name.
 */
package com.draroren.ag35.remotekey.multimedia.ui.collect.main.musicCollect

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.draroren.ag35.remotekey.multimedia.R

class RadioCollectActivity : AppCompatActivity() {
    private val mFragments = ArrayList<Fragment>()
    private val testlist: MutableList<String> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.multimedia_activity_music_collect)
        // Runs after setContentView because it looks up the tab strip and pager in that layout.
        testValueSet()
        findViewById<ImageView>(R.id.base_back)!!.setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.base_title)!!.setText("电台收藏")

    }

    /**
     * Only the "电台" tab is added, so the pager holds a single fragment that loads radio
     * collections; titles and fragments pair up by index.
     */
    fun testValueSet() {
        testlist.add("电台")
        for (i in testlist) {
            mFragments.add(MusicCollectFragment.newInstance(i))
        }
        val tl: SlidingTabLayout = findViewById(R.id.tl)!!
        val vp: ViewPager = findViewById(R.id.vp)!!
        tl.setViewPager(vp, testlist.toTypedArray(), this, mFragments)
    }
}
