/*
 * Shows the user's collected items in a single-column RecyclerView and opens the player when one
 * is tapped. A MultiTypeAdapter renders the shared collectItems list through CollectItemAdapter
 * and ListTipBinder, so clearing that list changes what the adapter holds. A tap either opens a
 * ConfirmDialog for the unfavourite action or hands the whole collected list to XiMaPlayManager
 * before starting MusicPlayerActivity3. Paging state and the list are reset on every resume and
 * whenever the play manager's subject emits 10002, a subscription made in onStart and disposed by
 * AutoDispose at the matching stop.
 */
package com.draroren.ag35.remotekey.multimedia.ui.collect.main.musicCollect

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.draroren.ag35.remotekey.multimedia.AppResources
import com.draroren.ag35.remotekey.multimedia.base.BaseFragment
import com.draroren.ag35.remotekey.multimedia.utils.CarSong2CommTrack
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean
import com.draroren.ag35.remotekey.multimedia.bean.ListTipBean
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager
import com.draroren.ag35.remotekey.multimedia.ui.ListTipBinder
import com.draroren.ag35.remotekey.multimedia.ui.dialog.ConfirmDialog
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.collectBean.CollectItemBean
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3
import com.draroren.carassist.bt.user.UserCache
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import me.drakeet.multitype.MultiTypeAdapter

/**
 * A simple [Fragment] subclass.
 * Use the [CollectListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CollectListFragment : BaseFragment<AppCompatActivity, Fragment>() {
    /**
     * Filled from the "hint" argument written by newInstance, and stays null when the fragment has
     * no arguments.
     */
    private var hint: String? = null
    private lateinit var adapter: MultiTypeAdapter

    lateinit var recyclerView: RecyclerView
    lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var playManager: XiMaPlayManager
    private var itemList: List<CollectItemBean> = ArrayList<CollectItemBean>()
    /**
     * This same list instance is handed to the adapter in initView, so clear() on it also empties
     * the adapter's data.
     */
    private var collectItems: MutableList<CollectItemBean> = ArrayList<CollectItemBean>()
    private var tipList: List<ListTipBean> = ArrayList()

    /**
     * Starts at 1 and is set back to 1 on every resume and on the 10002 signal.
     */
    private var page = 1
    private var pageSize = 30
    private lateinit var dialog: ConfirmDialog

    override fun getLayoutId() = AppResources.LayoutIds.fragmentCollectList

    override fun initView(view: View, savedInstanceState: Bundle?) {
        arguments?.let {

            hint = it.getString("hint")
        }
        recyclerView = view.findViewById<RecyclerView>(AppResources.IdRes.recyclerMusic)
        refreshLayout = view.findViewById<SmartRefreshLayout>(AppResources.IdRes.refreshLay)
        // Registers process-wide default header and footer creators on SmartRefreshLayout, and
        // does so again on every initView call.
        initRefreshLayout()
        // Passing the application context keeps the shared manager from holding on to the
        // activity.
        playManager =  XiMaPlayManager.getInstance(mActivity.applicationContext)
        adapter = MultiTypeAdapter()
        // The binder gets the cached user's uuid, or null when no user is cached.
        val itemBinder = CollectItemAdapter(UserCache.getCachedUser()?.getUuid())
        itemBinder.setCollectItemListener(object : CollectItemAdapter.CollectItemListener{
            override fun onCollectClick(bean: CollectItemBean?) {
                // Both branches build the same dialog, and a type outside the five listed values
                // makes the tap do nothing.
                if (bean?.type == "音乐" || bean?.type == "歌单") {
                    // Either button only dismisses the dialog. The dialog already exists here
                    // because it is created at the end of initView, before any click can run.
                    dialog.setConfirmListener (object : ConfirmDialog.ConfirmListener {
                        override fun onCancel() {

                            dialog.dismiss()
                        }

                        override fun onConfirm() {

                            dialog.dismiss()
                        }

                    })
                    dialog.show()
                    // The message is built from the tapped item's type, so type "歌单" gives
                    // "确定取消收藏该歌单吗？".
                    dialog.setContentText("确定取消收藏该"+bean?.type + "吗？")
                    dialog.setConfirmText("确定")
                } else if(bean?.type == "电台"|| bean?.type == "专辑"|| bean?.type == "音频"){
                    dialog.setConfirmListener (object : ConfirmDialog.ConfirmListener {
                        override fun onCancel() {

                            dialog.dismiss()
                        }

                        override fun onConfirm() {

                            dialog.dismiss()
                        }

                    })
                    dialog.show()

                    dialog.setContentText("确定取消收藏该"+bean?.type + "吗？")
                    dialog.setConfirmText("确定")
                }
            }

            override fun onItemClick(bean: CommTrackBean?, comm: String) {
                // Only type "音乐" maps to the "音乐收藏" source. Any other type, or a null bean, gives
                // "电台收藏".
                val curSource = if(bean?.type == "音乐") "音乐收藏" else "电台收藏"
                // The track list holds every collected item, not just the tapped one, and the
                // tapped bean is passed alongside it.
                playManager.setCurrentTracks(toCommTracks(bean),bean,bean?.type,bean?.source,curSource)
                val it = Intent(view.context, MusicPlayerActivity3::class.java)
                it.putExtra("item", bean)
                view.context.startActivity(it)
            }

        })
        adapter.register(CollectItemBean::class.java, itemBinder)
        adapter.register(ListTipBean::class.java, ListTipBinder())
        recyclerView.adapter = adapter
        // A span count of 1 lays the items out as a plain vertical list.
        val layoutManager = GridLayoutManager(this.mActivity,1)
        adapter.items = collectItems
        recyclerView.layoutManager = layoutManager
         dialog = ConfirmDialog(this.mActivity)
    }

    // Builds the play list from all collected items; the clicked bean itself is not used here.
    fun toCommTracks(bean: CommTrackBean?):List<CommTrackBean>{
        val result:MutableList<CommTrackBean> = java.util.ArrayList()
        val userId:String? = UserCache.getCachedUser()?.getUuid()
        // Makes one track per collected item, in list order: three items give three tracks, and an
        // empty list gives an empty result.
        for (item in collectItems) {
            val mRelCommTrackBean: CommTrackBean = CarSong2CommTrack.commTrackBeanFromCollectItemBean(userId, item)
            result.add(mRelCommTrackBean)
        }
        return result
    }

    private fun createResultObserver(): Observer<Int> {
        return object : Observer<Int> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: Int) {

                // Any other emitted value is ignored. A value of 10002 restarts paging and drops
                // the loaded items.
                if(t == 10002){
                    page = 1
                    collectItems.clear()

                }
            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {

            }

        }
    }
    override fun onStart() {
        super.onStart()
        // Because this subscribes in onStart, AutoDispose ends the subscription at onStop, so each
        // start/stop pair holds one subscription. Events arrive on the main thread, the same
        // thread on which the adapter reads the list.
        XiMaPlayManager.getcommTrackBeanPublishSubject()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(createResultObserver())
    }

    override fun onResume() {
        super.onResume()
        page = 1
        collectItems.clear()
        // The adapter shares collectItems, so it must be told the list changed, or it keeps
        // showing the old rows.
        adapter.notifyDataSetChanged()
    }

    companion object Factory {
        /**
         * Stores param1 under "hint", the key that initView reads back.
         */
        fun newInstance(param1: String): CollectListFragment {
            return CollectListFragment().apply {
                arguments = Bundle().apply {
                    putString("hint", param1)
                }
            }
        }

        fun initRefreshLayout() {
            // These creators are static on SmartRefreshLayout, so they apply to refresh layouts
            // across the app, not just to this fragment's.
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                createRefreshHeader(
                    context,
                    layout
                )
            }
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
                createRefreshFooter(
                    context,
                    layout
                )
            }

        }

        private fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
            // Uses a transparent primary colour with the app's refresh accent colour.
            layout.setPrimaryColorsId(
                android.R.color.transparent,
                AppResources.ColorRes.refreshAccent
            )
            // The header hides the last-refresh time.
            return ClassicsHeader(context).setEnableLastTime(false)
        }

        private fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
            // Sets the footer's icon size to 20.
            return ClassicsFooter(context).setDrawableSize(20f)
        }
    }

}
