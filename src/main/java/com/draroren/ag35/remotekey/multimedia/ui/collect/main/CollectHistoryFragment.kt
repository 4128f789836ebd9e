/*
 * Lists the user's collected playlists ("歌单") and radio stations ("电台") in a three-column grid,
 * with a title bean carrying the item count above each section. refreshData clears the list and
 * starts two asynchronous loads through loadSection. Each load emits once on DataFreshSubject,
 * whether it succeeds or fails. The subscriber counts these emissions in dataSource and appends
 * both sections to Items only when the second one arrives. initView must run before refreshData,
 * because it creates the subject and the adapter that refreshData uses. Tapping play on a cell
 * hands matching radio items to XiMaPlayManager and opens MusicPlayerActivity3.
 */
package com.draroren.ag35.remotekey.multimedia.ui.collect.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draroren.ag35.remotekey.multimedia.R
import com.draroren.ag35.remotekey.multimedia.base.BaseFragment
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.collectBean.CollectItemBean
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.collectBean.CollectTitleBean
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.musicCollect.MusicCollectFragment
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3
import com.draroren.ag35.remotekey.multimedia.utils.CarSong2CommTrack
import com.draroren.ag35.remotekey.multimedia.utils.LogUtil
import com.draroren.carassist.bt.common.user.UserManager
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import me.drakeet.multitype.MultiTypeAdapter

/**
 * A simple [Fragment] subclass.
 * Use the [CollectHistoryFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class CollectHistoryFragment : BaseFragment<AppCompatActivity, Fragment>() {
    /**
     * Holds the "hint" argument set by newInstance.
     */
    private var mParam1: String? = null
    private var mParam2: String? = null

    /**
     * Backing list for the adapter, in the order playlist title, playlist items, station title,
     * station items. getSpanSize reads it by adapter position.
     */
    private val Items = ArrayList<Any>()

    /**
     * Per-section buffers that loadSection replaces. The radio buffer also feeds
     * convertCollectItemBean2CommTrackBean.
     */
    private val collectItemBeanItemsOfMusic = ArrayList<CollectItemBean>()
    private val collectItemBeanItemsOfRadio = ArrayList<CollectItemBean>()
    private lateinit var adapter: MultiTypeAdapter
    private lateinit var CollectTitleBean1: CollectTitleBean
    private lateinit var CollectTitleBean2: CollectTitleBean
    /**
     * Each onNext means one section has finished loading, and the emitted value is ignored.
     */
    private lateinit var DataFreshSubject: PublishSubject<Int>
    /**
     * Number of sections finished since the last reset. refreshData sets it to 0 before starting
     * the loads, so counting starts over.
     */
    var dataSource: Int = 0
    private lateinit var xiMaPlayManager: XiMaPlayManager

    companion object {

        @JvmStatic
        fun newInstance(param1: String) =
            CollectHistoryFragment().apply {
                arguments = Bundle().apply {
                    putString("hint", param1)
                }
            }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            mParam1 = it.getString("hint")
        }

        DataFreshSubject = PublishSubject.create()
        // Runs on the thread that calls onNext, which is the main thread because loadSection
        // observes on AndroidSchedulers.mainThread(). For example, if playlists arrive first, the
        // count becomes 1 and nothing is shown. When stations arrive the count becomes 2, both
        // sections are appended, and the counter returns to 0.
        DataFreshSubject.doOnNext {
            dataSource++

            if (dataSource == 2) {
                Items.add(CollectTitleBean1)
                Items.addAll(collectItemBeanItemsOfMusic)

                Items.add(CollectTitleBean2)
                Items.addAll(collectItemBeanItemsOfRadio)
                dataSource = 0
                adapter.notifyDataSetChanged()
            }
        }.subscribe()

        adapter = MultiTypeAdapter()
        val wm = mActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Cell width is a third of the screen minus 4 px, so a 1080 px wide display gives 1080 / 3
        // - 4 = 356.
        val width = wm.defaultDisplay.width / 3 - 4

        val collectItemBinder = CollectItemBinder(width, UserManager.user?.uuid)
        xiMaPlayManager = XiMaPlayManager.getInstance(mActivity.applicationContext)
        collectItemBinder.setUnCollectCallback(object : CollectItemBinder.ClickCallback {
            // comm is passed straight to setCurrentTracks, together with the clicked bean's type
            // and source.
            override fun PlayClickCallBack(commTrackBean: CommTrackBean?, comm: String) {
                //点击播放按钮播放对应条目
                xiMaPlayManager.setCurrentTracks(convertCollectItemBean2CommTrackBean(commTrackBean),
                    commTrackBean,
                    commTrackBean?.type,
                    commTrackBean?.source,
                    comm)
                var intent = Intent(view.context, MusicPlayerActivity3::class.java)

                // The cast throws ClassCastException if a non-null CommTrackBean is not
                // Parcelable.
                intent.putExtra("item", commTrackBean as Parcelable?)
                view.context.startActivity(intent)
            }
        })

        adapter.register(CollectItemBean::class.java, collectItemBinder)
        adapter.register(CollectTitleBean::class.java, TitlebarBinder())

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerMusic)!!
        //设置适配器
        recyclerView.adapter = adapter
        //每行显示三个条目
        var manager = GridLayoutManager(mActivity, 3)
        //设置一行显示的条目数，类型条目占一行，而iTEM条目占一列
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Item beans take one of the three columns, and anything else, such as the title
            // beans, spans the full row.
            override fun getSpanSize(position: Int): Int {
                return if (Items[position] is CollectItemBean) {
                    1
                } else {
                    3
                }
            }
        }

        // The adapter gets the same Items list that refreshData and the subject callback change
        // later before calling notifyDataSetChanged.
        adapter.setItems(Items)
        recyclerView.layoutManager = manager
        adapter.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int = R.layout.multimedia_fragment_collect_history


    /**
     * Reloads on every resume, including the first, so both sections are fetched each time the
     * screen becomes visible.
     */
    override fun onResume() {
        super.onResume()
        //这里可以用recyclerview研究一下，能不能做到只刷新一小部分数据，别卖空间
        refreshData()
    }

    /**
     * Also called by the hosting activity's pull-to-refresh. Clearing Items and notifying right
     * away removes stale rows before the new loads arrive.
     */
    fun refreshData() {
        LogUtil.d("林", "刷新......")

        dataSource=0
        Items.clear()
        adapter.notifyDataSetChanged()

        // The user's playlists and stations, as the 歌单 and 电台 tabs ask for them; each list emits once when it arrives.
        CollectTitleBean1 = CollectTitleBean().apply { title = "歌单收藏" }
        // New title beans are made on each refresh, and loadSection writes their counts.
        CollectTitleBean2 = CollectTitleBean().apply { title = "电台收藏" }
        loadSection("歌单", collectItemBeanItemsOfMusic, CollectTitleBean1)
        loadSection("电台", collectItemBeanItemsOfRadio, CollectTitleBean2)
    }

    //取一个收藏列表，记下条数，再发一次DataFreshSubject
    private fun loadSection(tab: String, items: ArrayList<CollectItemBean>, titleBean: CollectTitleBean) {
        // Fetches on the io scheduler and delivers on the main thread. AutoDispose ties the
        // subscription to this fragment's lifecycle.
        MusicCollectFragment.collections(mActivity, tab).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@CollectHistoryFragment)))
            .subscribe({ rows ->
                items.clear()
                items.addAll(rows)
                titleBean.count = items.size
                DataFreshSubject.onNext(0)
            }, { e ->
                LogUtil.d("林", "收藏加载失败: ${e.message}")
                // A failed load empties its section and still emits, so dataSource still reaches 2
                // and the other section is shown, with this one at count 0.
                items.clear()
                titleBean.count = items.size
                DataFreshSubject.onNext(0)
            })
    }

    //把收藏的电台条目转化成与cTBean同类型、同来源的CommTrackBean列表
    fun convertCollectItemBean2CommTrackBean(cTBean: CommTrackBean?): MutableList<CommTrackBean> {
        val commTrackBeans = mutableListOf<CommTrackBean>()
        val uuid = UserManager.user?.uuid
        for (item in collectItemBeanItemsOfRadio) {
            val commTrackBean = CarSong2CommTrack.commTrackBeanFromCollectItemBean(uuid,
                item)

            //只返回type和source相同的数据
            if (commTrackBean.source == cTBean?.source && commTrackBean.type == cTBean?.type) {
                commTrackBeans.add(commTrackBean)
            }
        }
        return commTrackBeans
    }
}
