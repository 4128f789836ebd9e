/*
 * Shows the music collection screen as tabs over a ViewPager. onCreate sets the layout, then
 * builds one MusicCollectFragment per tab label and binds the labels and fragments to the
 * SlidingTabLayout. The back image finishes the activity.
 */
package com.draroren.ag35.remotekey.multimedia.ui.collect.main.musicCollect

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.draroren.ag35.remotekey.multimedia.R

class MusicCollectActivity : AppCompatActivity() {

    private val mFragments = java.util.ArrayList<Fragment>()

    private var testlist: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.multimedia_activity_music_collect)
        // This must run after setContentView, because it looks up the tab layout and pager by id.
        testValueSet()

        val backiv = findViewById<ImageView>(R.id.base_back)!!
        backiv.setOnClickListener { finish() }

    }

    fun testValueSet(){
        testlist.add("音乐")
        testlist.add("歌单")

        for (item in testlist){
            // Labels and fragments are added in the same order, so label i titles fragment i.
            mFragments.add(MusicCollectFragment.newInstance(item))
        }
        val tab = findViewById<SlidingTabLayout>(R.id.tl)!!
        val viewpage  = findViewById<ViewPager>(R.id.vp)!!
        tab.setViewPager(viewpage,testlist.toTypedArray(),this,mFragments)
    }
}
