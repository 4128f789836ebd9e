/*
 * Shows the device's local tracks in a single-column list and starts playback of them through
 * XiMaPlayManager while opening MusicPlayerActivity3. onCreate loads the list with
 * LocalMusicUtils.getmusic, registers row and tip binders on a MultiTypeAdapter, and showData
 * picks either the tracks or one tip row. The haveSendList flag records whether the whole list has
 * been handed to the manager: the first row tap sends the list, later taps only play the tapped
 * track, and pull-to-refresh reloads the list and clears the flag. currentTrack is read in onStart
 * and updated from the manager's subject, and the play-all button uses it through playfirst to
 * decide where playback begins.
 */
package com.draroren.ag35.remotekey.multimedia.ui.localmusic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.draroren.ag35.remotekey.multimedia.R
import com.draroren.ag35.remotekey.multimedia.base.BaseActivityWithFragment
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean
import com.draroren.ag35.remotekey.multimedia.bean.ListTipBean
import com.draroren.ag35.remotekey.multimedia.service.ControlValues
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager
import com.draroren.ag35.remotekey.multimedia.ui.MusicCommTipBinder
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3
import com.draroren.ag35.remotekey.multimedia.utils.LogUtil
import com.draroren.ag35.remotekey.multimedia.utils.StatusBarUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import androidx.recyclerview.widget.RecyclerView

import me.drakeet.multitype.MultiTypeAdapter

class LocalMusicActivity : BaseActivityWithFragment<Fragment>() {
    private lateinit var adapter: MultiTypeAdapter
    private lateinit var items: MutableList<CommTrackBean>
    private lateinit var xiMaPlayManager: XiMaPlayManager
    /**
     * Holds the single placeholder tip shown when the list is empty; it is cleared before each use
     * so repeated calls never stack tips.
     */
    private var tips= ArrayList<ListTipBean>()
    /**
     * False until a row tap hands the list to the manager; refresh resets it so the reloaded list
     * is sent again.
     */
    private var haveSendList:Boolean=false
    var currentTrack: CommTrackBean? = null
    /**
     * These getters run findViewById on every access, and the !! throws if the id is missing from
     * the inflated layout.
     */
    private val recyclerMusic get() = findViewById<RecyclerView>(R.id.recyclerMusic)!!
    private val playMoreLay get() = findViewById<android.view.View>(R.id.playMoreLay)!!
    private val baseBack get() = findViewById<android.view.View>(R.id.baseBack)!!
    private val refreshLay get() = findViewById<SmartRefreshLayout>(R.id.refreshLay)!!
    companion object {
        /**
         * Registers static, process-wide header and footer creators on SmartRefreshLayout, so they
         * apply to any SmartRefreshLayout that builds its header and footer through these
         * creators, not only this screen's.
         */
        fun setSmartRefreshLayout() {
            SmartRefreshLayout.setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator { context: Context, layout: RefreshLayout ->
                layout.setPrimaryColorsId(android.R.color.transparent, R.color.base_colorSelected) //设置主题颜色
                // The header is built with the last-refresh time hidden.
                ClassicsHeader(context).setEnableLastTime(false)
            })
            //设置全局的Footer构建器
            SmartRefreshLayout.setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator { context: Context, layout: RefreshLayout ->
                val classicsFooter = ClassicsFooter(context)
                classicsFooter.setDrawableSize(20f)
                classicsFooter
            }) //指定为经典Footer
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.multimedia_localmusic_activity)
        StatusBarUtil.setTranslucent(this);
        setSmartRefreshLayout()
        // Pull-to-refresh is enabled and load-more is disabled; this call also installs the
        // listener that reloads the list.
        setrefreshLay(true,false)
        xiMaPlayManager=XiMaPlayManager.getInstance(applicationContext)
        // Auto-disposed with this activity's lifecycle; observing on the main thread keeps writes
        // to currentTrack on the UI thread.
        XiMaPlayManager.getcommTrackBeanPublishSubject().observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(getObserver())
        adapter= MultiTypeAdapter()
        val binder= LocalMusicBinder()
        binder.clickcallback = object : LocalMusicBinder.Clickcallback {
            override fun onClickcallback(item: CommTrackBean) {
                val intent = Intent(baseContext, MusicPlayerActivity3::class.java)
                intent.putExtra("item", item)
                startActivity(intent)
                // On the first tap the whole list goes to the manager along with the tapped track;
                // later taps only play the track. The flag becomes true after any tap, even when
                // the list is empty and neither call runs.
                if(items.size>0&&!haveSendList){
                    xiMaPlayManager.setCurrentTracks(items,item,"音乐","本地","album|本地")
                }else if(items.size>0&&haveSendList)
                {
                    xiMaPlayManager.playTrack(item,"音乐","本地","album|本地")
                }
                haveSendList=true
            }
        }
        adapter.register(CommTrackBean::class.java, binder)
        adapter.register(ListTipBean::class.java, MusicCommTipBinder())
        // items must be assigned before showData and before any click or refresh handler reads it,
        // since it is lateinit.
        items = LocalMusicUtils.getmusic(this)                          //获取本地音乐列表items
        recyclerMusic.adapter=adapter
        // A span count of 1 gives a single column.
        val manager = GridLayoutManager(this, 1)
        recyclerMusic.layoutManager = manager
        LogUtil.d("Dev","aaaa"+adapter.items.size)
        showData()
        playMoreLay.setOnClickListener {
            if(items.size==0){
                Toast.makeText(this@LocalMusicActivity,"本地暂无歌曲",Toast.LENGTH_LONG).show()
                return@setOnClickListener

            }
            // If the current track is not in the local list, or there is none, play from the first
            // item; otherwise carry on with currentTrack.
            if(playfirst()){
                // For example, with item ids "5" and "9" and a current track whose id is "7",
                // playfirst returns true, so playback starts at items[0].
                val intent = Intent(playMoreLay.context, MusicPlayerActivity3::class.java)
                intent.putExtra("item", items[0])
                playMoreLay.context.startActivity(intent)
                xiMaPlayManager.setCurrentTracks(items,items[0],"音乐","本地","album|本地")
            }
            else{
                // The extra carries the currentTrack object itself, not the matching element of
                // items.
                val intent = Intent(playMoreLay.context, MusicPlayerActivity3::class.java)
                intent.putExtra("item", currentTrack)
                playMoreLay.context.startActivity(intent)
                xiMaPlayManager.setCurrentTracks(items,currentTrack,"音乐","本地","album|本地")
            }
        }
        baseBack.setOnClickListener{
          finish()
        }
    }

    /**
     * For example, with item ids "5" and "9" and a current track whose id is "9", a match exists,
     * so this returns false and playback resumes from that track.
     */
    fun playfirst():Boolean{
      // Ids are compared as strings. A null currentTrack compares against "-1", so no current track means
      // "play first" unless some item's id is "-1".
      return  items.none { it.id== "${currentTrack?.id?:-1}"}
    }
    fun setrefreshLay(ifcanPost: Boolean,ifcanNeg:Boolean){
        refreshLay.setEnableRefresh(ifcanPost)
        refreshLay.setEnableLoadMore(ifcanNeg)
        refreshLay.setOnRefreshLoadMoreListener (object: OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The adapter still holds this same list object, so it is cleared and the adapter
                // notified before items is pointed at the freshly loaded list.
                items.clear()
                adapter.notifyDataSetChanged()
                items = LocalMusicUtils.getmusic(this@LocalMusicActivity)
                refreshLay.finishRefresh()
                // showData gives the adapter the new list object; without it the adapter would
                // keep showing the cleared old list.
                showData()
                haveSendList=false
            }

            // Left empty; load-more is disabled by the false passed from onCreate.
            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }
        })

    }

    fun showData(){
        // An empty list swaps in the tip list, which MusicCommTipBinder renders, so the screen
        // shows one tip row instead of nothing.
        if(items.size==0){
            tips.clear()
            val bean= ListTipBean(3)
            tips.add(bean)
            adapter.setItems(tips)
        }
        else{
            adapter.setItems(items)
        }
        adapter.notifyDataSetChanged()
    }
    override fun onStop() {
        super.onStop()
    }
    override fun onStart() {
        super.onStart()
        // Takes a snapshot from the manager's static field each time the screen becomes visible;
        // the observer keeps it current between starts.
        currentTrack=XiMaPlayManager.currentCommTrackBean
    }
    /**
     * Only onNext does any work; completion, errors and the subscription handle are ignored.
     */
    private fun getObserver(): Observer<Int> {
        return object : Observer<Int> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: Int) {
                // Only the value 280 refreshes currentTrack; every other value leaves it unchanged.
                if((t?:-1)==ControlValues.MUSIC_ACTION_CONTINUE_PLAY){
                    currentTrack=XiMaPlayManager.currentCommTrackBean
                }else{
                    print("x is not String not Int")
                }
            }

            override fun onError(e: Throwable) {

            }

        }
    }

}
