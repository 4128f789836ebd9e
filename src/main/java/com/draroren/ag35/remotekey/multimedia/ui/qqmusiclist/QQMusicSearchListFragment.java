/*
 * Shows QQ Music search results as a paged, pull-to-refresh list and marks which row is playing.
 * loaddata asks the shared play manager's QQ music client for a page of songs matching the stored
 * hint. Its callback parses the JSON into testlist, and setrefreshState appends that page to
 * alltestData, the list the adapter shows, or a single status row is swapped in for loading,
 * failure or empty results. Play marks come from two streams: the manager's integer status
 * subject, observed from onStart, and a local subject throttled to 450 ms that marks the current
 * track by id. mLoading allows one load at a time and is cleared by the callback or by a 5 second
 * timeout.
 */
package com.draroren.ag35.remotekey.multimedia.ui.qqmusiclist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseFragment;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.bean.ListTipBean;
import com.draroren.ag35.remotekey.multimedia.service.ControlValues;
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager;
import com.draroren.ag35.remotekey.multimedia.ui.MusicCommTipBinder;
import com.draroren.ag35.remotekey.multimedia.ui.dialog.OnlySureDialog;
import com.draroren.ag35.remotekey.multimedia.ui.musiclist.album.TrackListViewBinder;
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3;
import com.draroren.ag35.remotekey.multimedia.utils.CarSong2CommTrack;
import com.draroren.ag35.remotekey.multimedia.utils.LogUtil;
import com.draroren.ag35.remotekey.qq.QQMusicManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 说明：qq音乐搜索列表的fragment
 */
public class QQMusicSearchListFragment extends BaseFragment {
    /**
     * Argument key for the search hint; newInstance and initView use the literal "categoryId" for
     * the second argument.
     */
    private static final String ARG_hint = "hint";

    /**
     * Search text passed to getSearchSongList; replaced by researchData.
     */
    private String mParam1;
    /**
     * Album or category id; the update observer compares the playing track's album id with it.
     */
    private String mParam2;
    private MultiTypeAdapter adapter;
    /**
     * Set at the start of loaddata and cleared by the callback paths or the timeout; while it is
     * true, further loaddata calls return at once, so a refresh or researchData during a load
     * starts nothing.
     */
    private boolean mLoading = false;// 是否正在加载

    @BindView(R.id.recyclerMusic)
    RecyclerView recyclerMusic;
    @BindView(R.id.refreshLay)
    SmartRefreshLayout refreshLay;
    // 播放管理者
    XiMaPlayManager xiMaPlayManager;
    /**
     * Used to detect the last page: a page of fewer than 30 songs, say 12, turns on no-more-data.
     */
    int pageSize = 30;
    /**
     * Throttled channel for the current track, created and subscribed in
     * setCommTrackBeanRefreshSubjectForUpdate; initView must run that before onStart or
     * setrefreshState push into it.
     */
    PublishSubject<CommTrackBean> commTrackBeanRefreshSubjectForUpdate;
    // 是否发送过列表
    boolean haveSendList = false;
    /**
     * The most recently parsed page, replaced on each successful result and appended by showData.
     */
    List<CommTrackBean> testlist = new ArrayList<>();
    /**
     * Single-row list swapped into the adapter for status rows: type 1 at start, 3 when showData
     * finds nothing, 4 with a failure message.
     */
    ArrayList<ListTipBean> tips = new ArrayList<>();
    /**
     * Every loaded song in order; this same list object is the adapter's items while results
     * exist, so pages are appended in place and isPlay flags are edited directly here.
     */
    List<CommTrackBean> alltestData = new ArrayList<>();
    /**
     * Position of the last row matched as playing; written by doplay and
     * updateAdapterByItemChanged.
     */
    int currentPlayingIndex = 1;
    /**
     * Timestamp of the latest loaddata call; a MyRunable acts only if it carries this same value,
     * so timeouts from older loads are ignored.
     */
    Long currentTime;
    OnlySureDialog mDialog;

    static {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                // Installed statically, so it applies to every SmartRefreshLayout created in the
                // process after this class loads, not only this fragment's.
                layout.setPrimaryColorsId(android.R.color.transparent, R.color.base_colorSelected);//全局设置主题颜色
                return new ClassicsHeader(context).setEnableLastTime(false);//指定为经典Header
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    /**
     * Fragments need a public no-argument constructor for re-creation; parameters go through
     * newInstance instead.
     */
    public QQMusicSearchListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment QQMusicSearchListFragment.
     */
    public static QQMusicSearchListFragment newInstance(String param1, String param2) {
        // The arguments bundle survives fragment re-creation, and initView reads both values back
        // from it.
        QQMusicSearchListFragment fragment = new QQMusicSearchListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_hint, param1);
        args.putString("categoryId", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Without arguments both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_hint);
            // 专辑id
            mParam2 = getArguments().getString("categoryId");
        }

        xiMaPlayManager = XiMaPlayManager.getInstance(mActivity.getApplicationContext());
        // The update subject must exist before loaddata or onStart can call onNext on it.
        setCommTrackBeanRefreshSubjectForUpdate();
        // A one-column grid lays the rows out as a single vertical list.
        GridLayoutManager manager = new GridLayoutManager(mActivity, 1);
        recyclerMusic.setLayoutManager(manager);
        adapter = new MultiTypeAdapter();
        TrackListViewBinder trackListViewBinder = new TrackListViewBinder();

        // 点击播放：播放选中歌曲并更新列表中的播放状态
        trackListViewBinder.setPlayCallback(new TrackListViewBinder.PlayCallback() {
            @Override
            public void doplay(CommTrackBean item) {
                LogUtil.d("DevLog", item.getType() + "|" + item.getTrackTitle());
                // Scans the whole list: each row whose id matches the tapped item starts playback
                // with alltestData as the queue and is marked playing, and any other row still
                // flagged as playing is cleared and redrawn.
                for (int i = 0; i < alltestData.size(); i++) {
                    if (item.getId().equals(alltestData.get(i).getId())) {
                        playMusic(item, alltestData, "unknow");
                        haveSendList = true;
                        alltestData.get(i).setIsPlay(1);
                        currentPlayingIndex = i;
                        adapter.notifyItemChanged(i);
                    } else {
                        if (alltestData.get(i).getIsPlay() == 1) {
                            alltestData.get(i).setIsPlay(0);
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }

            @Override
            public void doShowDetial(CommTrackBean item) {
                // Opens the player screen with the tapped item as the "item" extra.
                Intent intent = new Intent(mActivity, MusicPlayerActivity3.class);
                intent.putExtra("item", item);
                startActivity(intent);
            }
        });

        // Both songs and status rows are registered so the adapter can hold either kind of list.
        adapter.register(CommTrackBean.class, trackListViewBinder);
        adapter.register(ListTipBean.class, new MusicCommTipBinder());
        recyclerMusic.setAdapter(adapter);
        // alltestData is bound first, then changeTipbean replaces it with the loading row until
        // the first page arrives.
        adapter.setItems(alltestData);

        changeTipbean(new ListTipBean(1));
        // Both pull gestures stay off until a load finishes.
        setrefreshLay(false, false);
        loaddata(true);
        mDialog = new OnlySureDialog(mActivity);

        // The dialog's only button closes it and finishes the host activity.
        mDialog.setCallBackListen(new OnlySureDialog.OnCallResult() {
            @Override
            public void onSure() {
                mDialog.dismiss();
                mActivity.finish();
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.multimedia_frag_musicplay_list;
    }


    @Override
    protected void onLazyDataLoad() {
        super.onLazyDataLoad();
    }

    /**
     * 说明： 加载数据
     *
     * @param isFirstPage 是否首页
     */
    public void loaddata(boolean isFirstPage) {
        if (mLoading) {
            return;
        }
        mLoading = true;
        // The Handler binds to the calling thread's looper, so loaddata must be called from a
        // thread that has one, such as the main thread.
        Handler handler = new Handler();
        currentTime = new Date().getTime();
        // Schedules the timeout with this call's timestamp; see MyRunable.
        handler.postDelayed(new MyRunable(currentTime), 5000);
        // The client picks the first or the next page from isFirstPage; the result map is read
        // through the keys "code" and "albumListString".
        XiMaPlayManager.getInstance(mActivity).qqMusicManager.getSearchSongList(mParam1, isFirstPage, "QQ", new QQMusicManager.ResponseCallBack() {
            @Override
            public void CallBack(HashMap<String, Object> result) {
                // Only a code whose text is "0" counts as success; a missing code is handled as a
                // failure too.
                if (result.get("code") == null || !result.get("code").toString().equals("0")) {
                    // 加载失败 显示提示
                    tips.clear();
                    ListTipBean tipBean = new ListTipBean(4);
                    tipBean.setMsg("qq音乐数据加载失败");
                    tips.add(tipBean);
                    adapter.setItems(tips);
                    adapter.notifyDataSetChanged();
                    // Refresh stays enabled so the user can pull to retry, while load-more stays
                    // off.
                    setrefreshLay(true, false);
                    // 结束刷新和加载
                    refreshLay.finishRefresh();
                    refreshLay.finishLoadMore();
                    mLoading = false;
                } else {
                    // A missing payload returns here; "[]" goes on to the empty row.
                    if (result.get("albumListString") == null || result.get("albumListString").toString().length() < 2) {
                        mLoading = false;
                        if (mActivity != null && refreshLay != null)
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setrefreshLay(true, false);
                                    refreshLay.finishRefresh();
                                    refreshLay.finishLoadMore();
                                }
                            });
                        return;
                    }

                    String s = result.get("albumListString").toString();
                    // A payload equal to QQMusicManager.currentSongListString is not parsed or
                    // shown.
                    if (!QQMusicManager.currentSongListString.equals(s)) {
                        JsonParser parser = new JsonParser();
                        // Parsing runs on the callback's thread; the display step below is posted
                        // to the UI thread.
                        JsonArray AlbumArray = parser.parse(s).getAsJsonArray();
                        // 存入临时变量
                        testlist = CarSong2CommTrack.getCommTrackBeanFromQQJsonArray(AlbumArray);

                        if (mActivity != null && recyclerMusic != null)
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Appends the page and settles the refresh state before the
                                    // load is marked finished.
                                    setrefreshState(isFirstPage);
                                    mLoading = false;
                                    // The list has changed, so it counts as not yet sent to the
                                    // player.
                                    haveSendList = false;
                                }
                            });
                    }
                }
            }
        });

    }

    public void researchData(String hint, String categoryId) {
        // Clears the shown songs and requests the first page for the new hint; if a load is still
        // running, loaddata returns early and this search is not started.
        alltestData.clear();
        adapter.notifyDataSetChanged();
        mParam1 = hint;
        mParam2 = categoryId;
        loaddata(true);
    }

    public void changeTipbean(ListTipBean tipbeann) {
        tips.clear();
        ListTipBean tipBean = new ListTipBean(1);
        tips.add(tipBean);
        adapter.setItems(tips);
        adapter.notifyDataSetChanged();
    }

    /**
     * 尝试显示数据 假如第一页假如为空 显示空列表提示
     */
    public void showData() {
        // An empty page with no earlier songs shows the type 3 empty row; otherwise alltestData
        // goes back into the adapter and the page is appended. Example: a first page of 0 songs
        // shows the empty row, but an empty second page after 30 songs leaves the 30 rows as they
        // are.
        if (testlist == null || testlist.size() == 0) {
            if (alltestData == null || alltestData.size() == 0) {
                // 如果旧数据没了 第一页要显示提示
                tips.clear();
                ListTipBean tipBean = new ListTipBean(3);
                tips.add(tipBean);
                adapter.setItems(tips);
            } else {
                adapter.setItems(alltestData);
                // Appending after setItems still shows up because the adapter holds this same list
                // object and notifyDataSetChanged below redraws it.
                alltestData.addAll(testlist);
            }
        } else {
            adapter.setItems(alltestData);
            alltestData.addAll(testlist);
        }
        adapter.notifyDataSetChanged();
    }

    public void setrefreshLay(boolean ifcanPost, boolean ifcanNeg) {
        //禁用和打开刷新
        refreshLay.setEnableRefresh(ifcanPost);
        refreshLay.setEnableLoadMore(ifcanNeg);
        //设置事件监听者
        refreshLay.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                //加载更多事件
                loaddata(false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh drops every loaded song before requesting the first page again.
                alltestData.clear();
                adapter.notifyDataSetChanged();
                loaddata(true);
            }
        });
    }

    boolean isVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    /**
     * 订阅播放状态 并在回到界面时刷新播放状态
     */
    @Override
    public void onStart() {
        super.onStart();
        // Subscribes on each onStart; AutoDispose with this lifecycle disposes the subscription at
        // the matching onStop, so only one is live while the fragment is started.
        XiMaPlayManager.getcommTrackBeanPublishSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(getObserver());
        // Re-syncs play marks after returning: a current track goes through the throttled update
        // path, otherwise leftover play flags are cleared.
        if (XiMaPlayManager.currentCommTrackBean != null) {
            commTrackBeanRefreshSubjectForUpdate.onNext(XiMaPlayManager.currentCommTrackBean);
        } else {
            for (int i = 0; i < alltestData.size(); i++) {
                //之前有显示播放 但是当前没有播放的歌曲 清除播放状态
                if (alltestData.get(i).getIsPlay() == 1) {
                    alltestData.get(i).setIsPlay(0);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * 显示数据并结束刷新或加载 数据不足一页时提示无更多数据
     *
     * @param isFirstPage 是否首页
     */
    public void setrefreshState(boolean isFirstPage) {
        // The callback can arrive after the activity is gone or the views are unbound, so nothing
        // is touched then.
        if (mActivity == null || mActivity.isDestroyed() || refreshLay == null) {
            return;
        }
        showData();
        //重新设置上拉加载监听
        setrefreshLay(true, true);
        // A first page ends the refresh; a short page, such as 12 of 30, also locks load-more, and
        // the current track is re-marked because the list was rebuilt.
        if (isFirstPage) {
            refreshLay.finishRefresh();
            if (testlist.size() < pageSize) {
                // 此处 数据总数显然不够分页 提示无更多数据
                refreshLay.setNoMoreData(true);
                refreshLay.finishLoadMoreWithNoMoreData();
            }
            if (XiMaPlayManager.currentCommTrackBean != null) {
                commTrackBeanRefreshSubjectForUpdate.onNext(XiMaPlayManager.currentCommTrackBean);
            }

        } else {
            //此页显然不够分页 提示无更多数据
            if (testlist.size() < pageSize) {
                // 此处 数据总数显然不够分页 提示无更多数据
                refreshLay.setNoMoreData(true);
                refreshLay.finishLoadMoreWithNoMoreData();
            } else {
                // A full page of 30 keeps load-more open for the next request.
                refreshLay.finishLoadMore();
            }
        }
    }

    /**
     * 专门处理播放管理者发过来的消息
     *
     * @return 播放状态的观察者
     */
    private io.reactivex.Observer<Integer> getObserver() {
        return new io.reactivex.Observer<Integer>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @SuppressLint("WrongConstant")
            @Override
            public void onNext(Integer integer) {
                // Status codes not listed here are ignored.
                switch (integer) {
                    case ControlValues.ERROR:
                        // XiMaPlayManager.Error holds the latest error text; one network failure
                        // text gets a friendlier toast, and an empty text shows nothing. Duration
                        // 1 is Toast.LENGTH_LONG given as a raw int, hence the lint suppression.
                        String errorString = XiMaPlayManager.Error;
                        if (errorString.equals("Player Status Exception, what = 8, extra = -1004")) {
                            Toast.makeText(mActivity, "网络获取歌曲失败，请重试或调整网络再试", 1).show();
                        } else if (!errorString.equals("")) {
                            Toast.makeText(mActivity, errorString, 1).show();
                        }
                        //如果是歌曲获取失败 isPlay的状态都置为0
                        if (errorString.equals("Player Status Exception, what = 8, extra = -1004") || errorString.equals("当前网络无法获取歌曲资源")) {
                            // For the two network-failure texts, every row loses its play mark.
                            for (int i = 0; i < alltestData.size(); i++) {
                                alltestData.get(i).setIsPlay(0);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case ControlValues.MUSIC_ACTION_PAUSE:
                    case ControlValues.MUSIC_ACTION_STOP:
                    // Pause, stop or not playing clears every play mark and redraws the list.
                    case XiMaPlayManager.NotPlaying:
                        /* 不播放不显示qq播放效果 */
                        for (int i = 0; i < alltestData.size(); i++) {
                            alltestData.get(i).setIsPlay(0);
                        }
                        adapter.notifyDataSetChanged();
                        break;

                    case ControlValues.MUSIC_ACTION_CONTINUE_PLAY:
                    case XiMaPlayManager.CarIsPlaying:
                        // Resumed playback re-marks the current track through the throttled path.
                        commTrackBeanRefreshSubjectForUpdate.onNext(XiMaPlayManager.currentCommTrackBean);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
    }


    /**
     * 歌曲变化时节流450毫秒 再在主线程刷新列表的播放状态
     */
    public void setCommTrackBeanRefreshSubjectForUpdate() {
        // An existing subject is reused, but each call adds another subscriber to it.
        if (commTrackBeanRefreshSubjectForUpdate == null) {
            commTrackBeanRefreshSubjectForUpdate = PublishSubject.create();
        }
        // throttleLast emits only the latest track in each 450 ms window, so a burst of track
        // changes causes one redraw.
        commTrackBeanRefreshSubjectForUpdate
                .throttleLast(450, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(getObserverForUpdate());
    }

    /**
     * 处理歌曲更新ui变更，
     *
     * @return 歌曲更新的观察者
     */
    @SuppressLint("CheckResult")
    private io.reactivex.Observer<CommTrackBean> getObserverForUpdate() {
        return new io.reactivex.Observer<CommTrackBean>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(CommTrackBean commTrackBean) {
                // The id is read before the update and compared after it; the second update runs
                // only if the id changed in between.
                String cuurent = commTrackBean.getId();
                updateAdapterByItemChanged(commTrackBean);
                if (!cuurent.equals(commTrackBean.getId())) {
                    updateAdapterByItemChanged(commTrackBean);
                }
                // 如果播放的不是这个专辑 标记为未发送列表
                if (!commTrackBean.getAlbumId().equals(mParam2)) {
                    haveSendList = false;
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * 直接与全部数据进行对比 更新播放状态
     *
     * @param commTrackBean 要激活的歌曲
     */
    public void updateAdapterByItemChanged(CommTrackBean commTrackBean) {
        // The row with the same id is marked playing only when the manager's
        // getCurrentBeanPlaying() returns 1, and cleared otherwise. Every other play flag is
        // cleared, and the whole list is redrawn once.
        for (int i = 0; i < alltestData.size(); i++) {
            if (alltestData.get(i).getId().equals(commTrackBean.getId())) {
                if (xiMaPlayManager.getCurrentBeanPlaying() == 1) {
                    alltestData.get(i).setIsPlay(1);
                } else {
                    alltestData.get(i).setIsPlay(0);
                }
                currentPlayingIndex = i;
            } else {
                if (alltestData.get(i).getIsPlay() == 1) {
                    alltestData.get(i).setIsPlay(0);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 播放音乐
     *
     * @param item           要播放的歌曲
     * @param CommTrackBeans 播放列表
     * @param albumName      专辑名
     */
    public void playMusic(CommTrackBean item, List<CommTrackBean> CommTrackBeans, String albumName) {
        // Hands the full list and the chosen item to the manager with fixed source tags; albumName
        // only fills the last segment of the tag.
        XiMaPlayManager.getInstance(mActivity.getApplicationContext()).setCurrentTracks(CommTrackBeans, item, "音乐", "QQ", "QQ_MUSIC" + "|" + "album" + "|" + albumName, "TOUCH_TYPE_TOUCH_SCREEN");
        // If setCurrentTracks left no current track, the item is stored so that onStart and later
        // status updates can find it.
        if (XiMaPlayManager.currentCommTrackBean == null) {
            XiMaPlayManager.currentCommTrackBean = item;
        }
    }

    /**
     * 如果5s内没有产生刷新那么返回没有数据
     */
    public class MyRunable implements Runnable {
        /**
         * Timestamp from the loaddata call that scheduled this runnable.
         */
        Long time;

        public MyRunable(Long time) {
            this.time = time;
        }

        @Override
        public void run() {
            // Acts only for the latest load, while it is still running and more than two rows are
            // shown. It then ends loading with no-more-data. Example: a stalled second page after
            // 30 rows stops load-more, but a stalled first load with an empty list is left alone.
            if (mLoading && alltestData.size() > 2 && refreshLay != null && time == currentTime) {
                // 超时 提示无更多数据
                refreshLay.setNoMoreData(true);
                refreshLay.finishLoadMoreWithNoMoreData();
                mLoading = false;
                haveSendList = false;
            }
        }
    }



}
