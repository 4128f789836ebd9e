/*
 * Shows one tab of the user's collected music or radio as a single-column list. It reloads the
 * list from the server on every resume, on pull-to-refresh and when XiMaPlayManager's subject
 * emits RefreshForCollect. Each reload first resets start to 1 and clears alltestData. loadData
 * then fetches rows into testlist, and showData appends them to alltestData, which the adapter
 * displays directly, or shows a tip row when nothing is there. Tapping a row hands the whole
 * loaded list to XiMaPlayManager and opens MusicPlayerActivity3. The un-collect action opens a
 * confirmation dialog.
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
import com.draroren.ag35.remotekey.base.data.DataManager
import com.draroren.ag35.remotekey.multimedia.R
import com.draroren.ag35.remotekey.multimedia.base.BaseFragment
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean
import com.draroren.ag35.remotekey.multimedia.bean.ListTipBean
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager
import com.draroren.ag35.remotekey.multimedia.ui.MusicCommTipBinder
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.collectBean.CollectItemBean
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.collectBean.CollectTitleBean
import com.draroren.ag35.remotekey.multimedia.ui.dialog.SureAndCannelDialog
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3
import com.draroren.ag35.remotekey.multimedia.utils.CarSong2CommTrack
import com.draroren.carassist.bt.common.user.UserManager
import com.google.gson.Gson
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import me.drakeet.multitype.MultiTypeAdapter

class MusicCollectFragment : BaseFragment<AppCompatActivity, Fragment>() {
    /**
     * Tab name read from the "hint" argument; collections maps "电台" and "歌单" to their own types
     * and any other value, null included, to songs.
     */
    private var mParam1: String? = null
    lateinit var recyclerMusic: RecyclerView
    lateinit var refreshLay: SmartRefreshLayout
    private lateinit var xiMaPlayManager: XiMaPlayManager
    /**
     * Rows of the latest server answer only, replaced on each load.
     */
    private val testlist: MutableList<CollectItemBean> = ArrayList()
    /**
     * Every row shown so far; the adapter is given this same list, so clearing or appending to it
     * changes what is shown once notifyDataSetChanged runs.
     */
    private val alltestData: MutableList<CollectItemBean> = ArrayList()
    private lateinit var adapter: MultiTypeAdapter
    private val tips: MutableList<ListTipBean> = ArrayList()
    private var ifneedloadDataininitView = false
    /**
     * 1 means the next answer is handled as a refresh; showData raises it after a handled page,
     * and it is not sent with the request.
     */
    private var start = 1
    /**
     * An answer with fewer rows than this marks the list as having no more data.
     */
    private val pageSize = 30
    private var CollectTitleBean1: CollectTitleBean? = null
    private var CollectTitleBean2: CollectTitleBean? = null
    internal lateinit var mDialog: SureAndCannelDialog
    override fun getLayoutId(): Int {
        return R.layout.multimedia_frag_musicplay_list
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        if (arguments != null) {
            mParam1 = arguments?.getString("hint")
        }
        recyclerMusic = view.findViewById(R.id.recyclerMusic)!!
        refreshLay = view.findViewById(R.id.refreshLay)!!
        setSmartRefreshLayout()
        xiMaPlayManager = XiMaPlayManager.getInstance(mActivity.applicationContext)
        adapter = MultiTypeAdapter()
        // The uuid may be null when no user is set.
        val binder = MusicCollectAlbumBinder(UserManager.user?.uuid)
        binder.setUnCollectCallback(object : MusicCollectAlbumBinder.UnCollectCallback {
            override fun PlayClickCallBack(commTrackBean: CommTrackBean?, comm: String) {
                // "音乐" rows are flagged as a music collection; every other type, null included, as
                // a radio collection.
                val collectOrCarHistory : String? = if (commTrackBean?.type == "音乐") "音乐收藏" else "电台收藏"
                // The play list is built from every row in alltestData, not only the tapped one,
                // and the tapped bean is passed separately.
                xiMaPlayManager.setCurrentTracks(convertCollectItemBean2CommTrackBean(commTrackBean), commTrackBean, commTrackBean?.type, commTrackBean?.source?:null, collectOrCarHistory)
                val intent  = Intent(view.context, MusicPlayerActivity3::class.java)
                intent.putExtra("item",commTrackBean)
                view.context.startActivity(intent)

            }
            override fun UnCollectCallback(item: CollectItemBean?) {
                //取消收藏确认
                if(item?.type == "音乐" || item?.type == "歌单"){
                    // Both buttons of this confirmation only close the dialog.
                    mDialog?.setCallBackListen(object : SureAndCannelDialog.OnCallResult {
                        override fun onCancel() {
                            mDialog?.dismiss()
                        }
                        override fun onSure() {
                            mDialog?.dismiss()
                        }
                    })
                    mDialog?.show()
                    mDialog?.setTvMsg("确定取消收藏该${item?.type}吗？")
                    mDialog?.setRightText("确定")
                }else if(item?.type == "电台" || item?.type == "专辑" || item?.type == "音频"){
                    mDialog?.setCallBackListen(object : SureAndCannelDialog.OnCallResult {
                        override fun onCancel() {
                            mDialog?.dismiss()
                        }
                        override fun onSure() {
                            mDialog?.dismiss()
                        }
                    })
                    mDialog?.show()
                    mDialog?.setTvMsg("确定取消收藏该${item?.type}吗？")
                    mDialog?.setRightText("确定")
                }

            }
        })
        // Rows are told apart by class: CollectItemBean rows use the album binder, and the
        // empty-list tip row uses MusicCommTipBinder.
        adapter.register(CollectItemBean::class.java, binder)
        adapter.register(ListTipBean::class.java, MusicCommTipBinder())
        recyclerMusic.adapter = adapter
        val gridLayoutManager = GridLayoutManager(mActivity, 1)
        // Bound by reference, so later changes to alltestData show without calling setItems again.
        adapter.setItems(alltestData)
        recyclerMusic.layoutManager = gridLayoutManager
        // Created last; the callbacks above read mDialog only when a row is clicked, after
        // initView has returned.
        mDialog = SureAndCannelDialog(mActivity)
    }

    fun setifneedloadDataininitView(booleanvalue: Boolean) {
        ifneedloadDataininitView = booleanvalue

    }

    /**
     * Called from showData after each answer, so pull-to-refresh only gets its listener once a
     * first load has finished, and the listener is reinstalled each time; onLoadMore does nothing.
     */
    fun setrefreshLay(ifcanPost: Boolean, ifcanNeg: Boolean) {
        refreshLay.setEnableRefresh(ifcanPost) //是否启用下拉刷新功能
        refreshLay.setEnableLoadMore(ifcanNeg) //是否启用上拉加载功能
        refreshLay.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {}
            // Paging is reset and the list emptied before reloading, so the answer is not appended
            // to old rows.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                start = 1
                alltestData.clear()
                adapter.notifyDataSetChanged()
                loadData()
            }
        })
    }

    /**
     * Asks the server for this tab's collections and shows them.
     */
    private fun loadData() {
        // AutoDispose ends the request at the lifecycle event matching the one it started in (on
        // pause when started from onResume), so a late answer is dropped.
        collections(mActivity, mParam1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@MusicCollectFragment)))
                .subscribe({ items ->
                    testlist.clear()
                    testlist.addAll(items)
                    showData()
                }, {
                    // A failed load shows what an empty answer shows and ends the refresh.
                    testlist.clear()
                    showData()
                })
    }

    fun showData() {
        // The tip row appears only when this answer and everything shown before are both empty;
        // after a reset, that is any empty answer.
        if (testlist.isEmpty()&&alltestData.isEmpty()) {
            tips.clear()
            val tipsBean = ListTipBean(3)
            tips.add(tipsBean)
            adapter.setItems(tips)
        } else {
            // The adapter is pointed back at alltestData before appending, because an earlier
            // empty answer may have left it on tips.
            adapter.setItems(alltestData)
            alltestData.addAll(testlist)
        }
        adapter.notifyDataSetChanged()
        // Example: a first answer of 12 rows finishes the refresh, marks no more data since 12 <
        // 30, and sets start to 2; a later page of 30 rows would finish load-more and raise start
        // again.
        if (start == 1) {
            refreshLay.finishRefresh()
            if (testlist.size < pageSize) {
                refreshLay.setNoMoreData(true)
                refreshLay.finishLoadMoreWithNoMoreData() //完成刷新并标记没有更多数据
            }
            start++
        } else {
            if (testlist.size < pageSize) {
                refreshLay.setNoMoreData(true)
                refreshLay.finishLoadMoreWithNoMoreData() //完成刷新并标记没有更多数据
            }
            else {
                refreshLay.finishLoadMore()
                start++
            }
        }
        // Whatever the paging branch decided, pull-to-refresh ends up on and load-more off after
        // every answer.
        setrefreshLay(true, false)
    }



    companion object {
        /**
         * The user's collections of a tab (音乐 SONG, 歌单 PLAYLIST, 电台 RADIO_ONLINE_BROADCAST), asked with the
         * keys RemoteMusicService2 sends; only a code of "1" gives rows, any other code no rows.
         */
        fun collections(context: Context, tab: String?): Observable<List<CollectItemBean>> {
            // Every request carries the user and app ids from DataManager and source ximalaya; the
            // tab only picks the collection type.
            val params = HashMap<String, String>()
            params["userId"] = DataManager.getInstance(context).userId
            params["appId"] = DataManager.getInstance(context).appId
            params["source"] = "ximalaya"
            // Only the radio request adds an empty radioType.
            val rows: Observable<List<Any>> = if (tab == "电台") {
                params["radioType"] = ""
                params["collectionType"] = "RADIO_ONLINE_BROADCAST"
                DataManager.getInstance(context).getRadioCollections(params).map { if (it.code == "1") it.datas else emptyList() }
            } else {
                params["collectionType"] = if (tab == "歌单") "PLAYLIST" else "SONG"
                DataManager.getInstance(context).getMusicCollections(params).map { if (it.code == "1") it.datas else emptyList() }
            }
            val gson = Gson()
            // Each raw row is written to JSON and parsed back as a CollectItemBean, so fields are
            // matched by JSON name, and ones the bean lacks are dropped.
            return rows.map { datas -> datas.map { gson.fromJson(gson.toJson(it), CollectItemBean::class.java) } }
        }

        /**
         * Sets process-wide defaults used by SmartRefreshLayout instances that have no header or
         * footer of their own, not settings of refreshLay alone.
         */
        fun setSmartRefreshLayout() {
            //全局设置默认的 Header
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                layout.setPrimaryColorsId(
                        android.R.color.transparent,
                        R.color.base_colorSelected
                ) //默认透明

                ClassicsHeader(context).setEnableLastTime(false) //关闭最后更新时间
            }
            //全局设置默认的 Footer
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
                ClassicsFooter(context).setDrawableSize(
                        20f
                )
            }
        }


        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment MusicCollectFragment.
         */
        @JvmStatic
        fun newInstance(param1: String): MusicCollectFragment {
            val fragment = MusicCollectFragment()
            val args = Bundle()
            // Stored under "hint", the key initView reads into mParam1.
            args.putString("hint", param1)
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Converts all loaded rows in list order, each with the current user's uuid, which may be
     * null.
     */
    fun convertCollectItemBean2CommTrackBean(cTBean: CommTrackBean?):List<CommTrackBean>{
        val commTrackBeanList = ArrayList<CommTrackBean>()
        val uuid = UserManager.user?.uuid
        for (cib in alltestData) {
            val commTrackBean = CarSong2CommTrack.commTrackBeanFromCollectItemBean(uuid, cib)
            commTrackBeanList.add(commTrackBean)
        }
        return commTrackBeanList
    }
    override fun onStart() {
        super.onStart()
        // Subscribed in onStart, so AutoDispose drops it at onStop, and a stopped fragment does
        // not reload on RefreshForCollect.
        XiMaPlayManager.getcommTrackBeanPublishSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this@MusicCollectFragment)))
                .subscribe(getObserver())

    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads from the first page with an empty list.
        start = 1
        alltestData.clear()
        adapter.notifyDataSetChanged()
        loadData()
    }
  private fun getObserver(): Observer<Int> {
        return object : Observer<Int> {
            override fun onNext(t: Int) {
                // Other values from the subject are ignored, as are errors and completion.
                if (t == XiMaPlayManager.RefreshForCollect) {
                    start = 1
                    alltestData.clear()
                    adapter.notifyDataSetChanged()
                    loadData()
                }
            }
            override fun onSubscribe(d: Disposable) {}
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        }

    }


}
