/*
 * Shows collected items in a three-column grid with two titled sections, and starts playback when
 * an item is tapped. initView builds the RecyclerView adapter and registers one binder per row
 * type. It also passes a callback to DataFreshSubject.a, and on the second call since the last
 * reset that callback rebuilds displayItems and notifies the adapter. onResume calls resetData,
 * which clears the list and the call counter. Tapping an item hands the matching tracks from
 * findRelatedTracks to XiMaPlayManager and then opens the player screen.
 */
package com.draroren.ag35.remotekey.multimedia.ui.collect.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.c
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import a.a.i.b
import c.a.a.e
import com.draroren.ag35.remotekey.multimedia.R
import com.draroren.ag35.remotekey.multimedia.base.BaseFragment
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.collectBean.CollectItemBean
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.collectBean.CollectTitleBean
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3
import com.draroren.ag35.remotekey.multimedia.utils.CarSong2CommTrack
import com.draroren.ag35.remotekey.multimedia.utils.LogUtil
import com.draroren.carassist.bt.user.UserCache

/**
 * A simple [Fragment] subclass.
 * Use the [CollectFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CollectFragment : BaseFragment<c,Fragment>() {
    private var hint: String? = null
    private lateinit var xiMaPlayManager: XiMaPlayManager
    private lateinit var CollectTitleBean1: CollectTitleBean
    private lateinit var CollectTitleBean2: CollectTitleBean
    /**
     * Counts callback calls since the last reset. The list is rebuilt only when the count reaches
     * 2, and then it goes back to 0.
     */
    var _count=0
    //bean是真的收藏数据
    private  var musicItems: List <CollectItemBean> = ArrayList()
    private  var radioItems: List <CollectItemBean> = ArrayList()

    /**
     * Mixed grid rows of CollectTitleBean headers and CollectItemBean entries. The list is changed
     * in place and never reassigned here, and getSpanSize reads it by adapter position.
     */
    private  var  displayItems:MutableList<Any> = ArrayList()
    private lateinit var adapter:e
    private lateinit var DataFreshSubject:b<Int>

    override fun getLayoutId(): Int =R.layout.multimedia_fragment_collect

    companion object {
        /**
         * Stores param1 under the "hint" key, which initView reads back, so the two keys must
         * match.
         */
        fun newInstance(param1: String) =
            CollectFragment().apply {
                arguments = Bundle().apply {
                    putString("hint", param1)
                }
            }
    }

    override fun initView(view:View,savedInstanceState: Bundle?) {
        arguments?.let {
            hint = it.getString("hint")
        }
        DataFreshSubject= b.b()
        // Alias for the fragment, so that the lambda and the anonymous SpanSizeLookup below can
        // reach its fields; inside the lookup, this would mean the lookup object.
        val fragment = this
        DataFreshSubject.a{
            fragment._count++
            //加载完收藏|历史数据后再刷新ui界面
            if (fragment._count==2) {
                // Example: with 4 music items and 2 radio items the list becomes a title, 4 items,
                // a title and 2 items, 8 rows in all. Rows are appended, so earlier rows stay
                // unless resetData has cleared them.
                fragment.displayItems.add(fragment.CollectTitleBean1)
                fragment.displayItems.addAll(fragment.musicItems)

                fragment.displayItems.add(fragment.CollectTitleBean2)
                fragment.displayItems.addAll(fragment.radioItems)

                fragment._count=0
                fragment.adapter.notifyDataSetChanged()
            }
        }.e()

        adapter = e()
        // 不同的地方这里可以创建不同的Binders和Views👀
        val width =
            (mActivity.getSystemService( Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.width/3-4
        val binders = CollectItemBinder(width,UserCache.Holder.getCachedUser()?.uuid)
        xiMaPlayManager= XiMaPlayManager.getInstance(mActivity.applicationContext)
        binders.setItemClickListener(object  : CollectItemBinder.ItemClickListener{
            // Queues the related tracks with the tapped one as current, passing its type and
            // source (both null when track is null). Then it opens MusicPlayerActivity3 with the
            // track under the "item" extra.
            override fun onItemClick(track: CommTrackBean?,comm:String) {
                //启动播放音乐
                xiMaPlayManager.setCurrentTracks(findRelatedTracks(track),track ,track?.type,track?.source,comm )
                val intent = Intent(view.context, MusicPlayerActivity3::class.java)
                intent.putExtra("item",track)
                view.context.startActivity(intent)
            }
        });
        adapter.a(CollectItemBean::class.java,binders)
        adapter.a(CollectTitleBean::class.java,CollectTitleBinder())
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        val layoutManager = GridLayoutManager(mActivity, 3)
        layoutManager.setSpanSizeLookup(object: GridLayoutManager.SpanSizeLookup(){
            // An item row takes one of the three spans, so three fit per row. Any other row, such
            // as a title, fills the whole row.
            override fun getSpanSize(position: Int):Int{
                if( fragment.displayItems[position] is CollectItemBean){
                    return 1;
                }else{
                    return 3;
                }
            }
        })

        adapter.a(displayItems)
        recyclerView.layoutManager = layoutManager

        adapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        resetData()
    }

    fun  resetData(){
        LogUtil.log("","")
        //收藏刷新
        _count=0
        displayItems.clear()
    }

    //找出与播放曲目来源和类型相同的曲目
    fun findRelatedTracks(track: CommTrackBean?): List<CommTrackBean> {
        // Only radioItems are scanned. Each is converted using the cached user's uuid and kept
        // when both its source and type equal the tapped track's. With a null track, only items
        // whose source and type are null match.
        val list = mutableListOf<CommTrackBean>()
        val uuid = UserCache.Holder.getCachedUser()?.uuid
        radioItems.forEach {
            val trackBean = CarSong2CommTrack.commTrackBeanFromCollectItemBean(uuid, it)
            if (trackBean.source==track?.source && trackBean.type==track?.type) {
                list.add(trackBean)
            }
        }
        return list
    }

}
