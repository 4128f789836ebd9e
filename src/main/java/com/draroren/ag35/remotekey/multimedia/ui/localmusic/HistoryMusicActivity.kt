/*
 * Shows the signed-in user's music history, read from the local database, as a single-column list,
 * or a placeholder tip when the list is empty. Tapping a row sends it to XiMaPlayManager, either
 * as the whole list with that row as the current track or as a single track, depending on
 * haveSendList. The play-all button opens MusicPlayerActivity3 and queues the same list, starting
 * from currentTrack when that track is in the list, otherwise from the first row. Pull-to-refresh
 * reloads items from the database, and showData must run after every change to items so the
 * adapter switches between the list and the placeholder.
 */
package com.draroren.ag35.remotekey.multimedia.ui.localmusic

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draroren.ag35.remotekey.multimedia.R
import com.draroren.ag35.remotekey.multimedia.base.BaseActivityWithFragment
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean
import com.draroren.ag35.remotekey.multimedia.bean.ListTipBean
import com.draroren.ag35.remotekey.multimedia.greendao.db.CommTrackDaoOpe
import com.draroren.ag35.remotekey.multimedia.service.ControlValues
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager
import com.draroren.ag35.remotekey.multimedia.ui.MusicCommTipBinder
import com.draroren.ag35.remotekey.multimedia.ui.dialog.OnlySureDialog
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3
import com.draroren.ag35.remotekey.multimedia.utils.LogUtil
import com.draroren.ag35.remotekey.multimedia.utils.StatusBarUtil
import com.draroren.carassist.bt.common.user.UserManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import me.drakeet.multitype.MultiTypeAdapter

class HistoryMusicActivity : BaseActivityWithFragment<Fragment>() {
    /**
     * Read only in the row click callback, where it picks between sending the whole list as the
     * queue and playing just the tapped track.
     */
    private var haveSendList = false
    companion object {
        /**
         * Registers process-wide default creators, so SmartRefreshLayout instances that build
         * their header or footer through these defaults get a transparent-backed classic header
         * without last-refresh time and a classic footer with 20-unit icons.
         */
        fun setSmartRefreshLayout() {
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                layout.setPrimaryColorsId(android.R.color.transparent, R.color.base_colorSelected)
                return@setDefaultRefreshHeaderCreator ClassicsHeader(context).setEnableLastTime(false)//调用ClassicsHeader：进入头部样式
            }
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
                return@setDefaultRefreshFooterCreator ClassicsFooter(context).setDrawableSize(20F)//调用ClassicsFooter：进入底部样式
            }
        }
    }
    /**
     * When non-empty, this same list object becomes the adapter's items in showData, so clearing
     * or adding to it changes what the adapter sees.
     */
    private lateinit var items: MutableList<CommTrackBean>
    /**
     * Seeded from the manager, then refreshed on restart and on the continue-play event; playfirst
     * compares list ids against it.
     */
    var currentTrack: CommTrackBean?=null
    private lateinit var adapter: MultiTypeAdapter
    private lateinit var mDialog:OnlySureDialog
    private lateinit var xiMaPlayManager: XiMaPlayManager
    /**
     * Holds only one ListTipBean(3) placeholder at a time; it is cleared before each reuse so
     * repeated empty refreshes never stack tips.
     */
    private val tips = ArrayList<ListTipBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.multimedia_localmusic_activity)
        StatusBarUtil.setTranslucent(this)
        setSmartRefreshLayout()
        // Enables pull-to-refresh and disables load-more, which leaves onLoadMore empty without
        // effect.
        setrefreshLay(true, false)//刷新方式
        xiMaPlayManager = XiMaPlayManager.getInstance(this.applicationContext)
        currentTrack = XiMaPlayManager.currentCommTrackBean
        // Subscription is tied to this activity's lifecycle by AutoDispose, and observeOn delivers
        // events on the main thread, so currentTrack is written on the UI thread.
        XiMaPlayManager.getcommTrackBeanPublishSubject()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))
            )
            .subscribe(getObserver())
        // The dialog's only button both dismisses it and finishes this activity.
        mDialog = OnlySureDialog(this)
        mDialog.setCallBackListen(object : OnlySureDialog.OnCallResult {
            override fun onSure() {
                mDialog.dismiss()
                finish()
            }

        })
        adapter = MultiTypeAdapter()
        val binder = LocalMusicBinder()
        binder.clickcallback = (object : LocalMusicBinder.Clickcallback {
            override fun onClickcallback(item: CommTrackBean) {
                // Status 1 shows the message and stops before any playback call; every other
                // status falls through to playback.
                val deviceConnectionStatus = XiMaPlayManager.getDeviceConnectionStatus()
                when (deviceConnectionStatus) {
                    1 -> {
                        mDialog.show()
                        mDialog.setTvMsg("车机历史功能尚未开放")
                        return
                    }
                    else -> {

                    }
                }
                // With an empty list neither branch runs and the tap does nothing.
                if (items.size > 0 && !haveSendList) {
                    xiMaPlayManager.setCurrentTracks(
                        items, item,
                        "音乐", "历史", "历史"
                    )//作为播放列表的集合体
                }else if(items.size > 0 && haveSendList){
                    xiMaPlayManager.playTrack(item, "音乐", "历史", "历史")
                }
            }
        })
        // The adapter's items may hold either type, and each type is drawn by its own binder.
        adapter.register(CommTrackBean::class.java, binder)
        adapter.register(ListTipBean::class.java, MusicCommTipBinder())//占位图
        items = ArrayList<CommTrackBean>()//内容列表
        // The user may be absent, in which case a null id is passed on to the query unchanged.
        val currentUserId = UserManager.user?.uuid
        items.addAll(CommTrackDaoOpe.queryAllByUserIdAndType(this, currentUserId, "音乐"))//通过数据库和音乐标签拿到所有的列表

        findViewById<RecyclerView>(R.id.recyclerMusic)!!.adapter=adapter
        val layoutManager = GridLayoutManager(this, 1)//单列列表
        findViewById<RecyclerView>(R.id.recyclerMusic)!!.layoutManager = layoutManager
        LogUtil.d("Dev", "aaaa"+adapter.items.size)
        // Chooses between the loaded rows and the placeholder before the first frame.
        showData()
        findViewById<LinearLayout>(R.id.playMoreLay)!!.setOnClickListener {
            if (items.size == 0) {
                Toast.makeText(this, "本地暂无歌曲", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // Starts from the first history item when the current track is absent from the list,
            // otherwise resumes currentTrack.
            if (playfirst()) {
                val intent =
                    Intent(findViewById<LinearLayout>(R.id.playMoreLay)!!.context, MusicPlayerActivity3::class.java)//设置播放activity
                // The size check above guarantees that index 0 exists here.
                intent.putExtra("item", items[0])

                findViewById<LinearLayout>(R.id.playMoreLay)!!.context.startActivity(intent)

                xiMaPlayManager.setCurrentTracks(
                    items, items[0],
                    "音乐", "历史", "历史"
                )
            } else {
                // currentTrack is non-null here, because playfirst() returned false, which needs an item
                // whose id equals currentTrack's id.
                val intent =
                    Intent(findViewById<LinearLayout>(R.id.playMoreLay)!!.context, MusicPlayerActivity3::class.java)
                intent.putExtra("item", currentTrack)

                findViewById<LinearLayout>(R.id.playMoreLay)!!.context.startActivity(intent)
                xiMaPlayManager.setCurrentTracks(
                    items, currentTrack,
                    "音乐", "历史", "历史"
                )
            }
        }

    }
    fun playfirst(): Boolean {
        // True when currentTrack is null or no item's id equals currentTrack's id as a string. With currentTrack null the id
        // becomes -1, compared as "-1".
        return items.none { it.id == (currentTrack?.id ?: -1).toString() }
    }
    /**
     * The first flag enables pull-to-refresh and the second enables load-more; each call replaces
     * the listener on the same layout.
     */
    fun setrefreshLay(ifcanPost: Boolean, ifcanNeg: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.refreshLay)!!.setEnableRefresh(ifcanPost)
        findViewById<SmartRefreshLayout>(R.id.refreshLay)!!.setEnableLoadMore(ifcanNeg)
        findViewById<SmartRefreshLayout>(R.id.refreshLay)!!.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Notifying right after clearing keeps the adapter in step with the emptied list
                // before the database rows are added back.
                items.clear()
                adapter.notifyDataSetChanged()//清空后装入数据
                items.addAll(
                    CommTrackDaoOpe.queryAllByUserIdAndType(
                        this@HistoryMusicActivity,
                        UserManager.user?.uuid, "音乐"
                    )//通过数据库和音乐标签拿到所有的列表
                )
                // Ends the header animation, then showData picks the list or the placeholder for
                // the reloaded rows.
                findViewById<SmartRefreshLayout>(R.id.refreshLay)!!.finishRefresh()
                showData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }
        })
    }
    /**
     * Swaps the adapter's source and redraws; for example, 0 rows gives the adapter the tips list
     * with one placeholder, while 5 rows gives it items itself.
     */
    fun showData(){
        if (items.size == 0) {
            tips.clear()
            val tip = ListTipBean(3)
            tips.add(tip)
            adapter.items=tips
        } else {
            adapter.items=items
        }
        adapter.notifyDataSetChanged()
    }

    override fun onStop() {
        super.onStop()

    }

    /**
     * Re-reads the manager's track on return to this activity, for example from
     * MusicPlayerActivity3, so play-all resumes whatever is playing now.
     */
    override fun onRestart() {
        super.onRestart()
        currentTrack = XiMaPlayManager.currentCommTrackBean
    }
    /**
     * The disposable is ignored because AutoDispose ends the subscription, and errors and
     * completion are dropped without action.
     */
    private fun getObserver(): Observer<Int> {

        return object : Observer<Int> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onError(e: Throwable) {

            }

            override fun onNext(t: Int) {
                // Only event 280 refreshes currentTrack; every other value is ignored apart from a print.
                if (t== ControlValues.MUSIC_ACTION_CONTINUE_PLAY) {
                    currentTrack = XiMaPlayManager.currentCommTrackBean
                }
                else{
                    print("x is not String not Int")
                }

            }
        }
    }
}
