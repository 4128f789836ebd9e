/*
 * Searches Ximalaya for tracks that match a query, shows the results page by page, and lets the
 * user start playback from the list. loaddata sends a numbered request. The SDK callback converts
 * each Track to a CommTrackBean on a worker thread and posts the page to HandlerUI on the main
 * looper. HandlerUI drops stale pages, appends the rest through showData and drives the
 * SmartRefreshLayout's refresh and load-more states. A tap either hands the whole list or a single
 * track to XiMaPlayManager and opens the player screen. Player status and current-track events
 * reach the list through two RxJava subscriptions that set or clear each bean's play flag.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musiclist.tap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.draroren.ag35.remotekey.multimedia.utils.LogUtil;
import com.draroren.carassist.bt.common.user.UserManager;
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
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 搜索音乐的视图
 */
public class MusicSearchListFragment extends BaseFragment {

    RecyclerView recyclerMusic;
    SmartRefreshLayout refreshLay;

    private MultiTypeAdapter adapter;
    private static final String ARG_hint = "hint";
    /**
     * Search text, read from the "hint" argument. It is sent as the q parameter and ends the
     * playlist tag passed to setCurrentTracks.
     */
    private String mParam1;
    /**
     * Value of the "categoryId" argument. It is stamped on each bean as its source and compared
     * with the playing track's source, while the search itself always asks for category 2.
     */
    private String mParam2;
    /**
     * True from the moment a request is sent until its page or error is handled. A pull-down
     * refresh and researchData force it false so that a new request can start at once.
     */
    private boolean mLoading = false;
    /**
     * Incremented for each request. Callbacks and HandlerUI compare their captured number with it,
     * so only the newest request's result is applied: if request 3 is in flight and a refresh
     * sends request 4, the page for 3 arrives with arg1 3 and is dropped.
     */
    private int requestSeq = 0;
    /**
     * Page number of the next request, starting at 1. Only HandlerUI advances it; refresh and
     * researchData reset it.
     */
    int start = 1;
    int pageSize = 10;
    /**
     * False when XiMaPlayManager has not been given the current list. The next tap then sends the
     * full list instead of switching to a single track.
     */
    boolean haveSendList = false;
    private HandlerUI handlerUI;
    boolean isVisibleToUser;
    XiMaPlayManager xiMaPlayManager;
    OnlySureDialog mDialog;
    PublishSubject<CommTrackBean> commTrackBeanRefreshSubjectForUpdate;
    /**
     * Tracks of the most recently received page only. showData appends them to alltestData.
     */
    List<CommTrackBean> testlist = new ArrayList<>();

    /**
     * Single-row list that replaces the tracks while loading, on error or when nothing is found.
     */
    ArrayList<ListTipBean> tips = new ArrayList<>();
    /**
     * All tracks loaded so far across pages. While results are visible, the adapter shows this
     * same list object, so appending to it adds rows after a notify.
     */
    List<CommTrackBean> alltestData = new ArrayList<>();

    /**
     * Index in alltestData of the bean last marked as playing.
     */
    int currentPlayingIndex = 1;
    String musicTypeName;
    String radioTypeName;

    static {
        // These creators are global and apply to every SmartRefreshLayout created afterwards. The
        // header gets a transparent background with the selected-color accent and no last-update
        // time.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {//一定要在使用SmartRefreshLayout的类的static块里面做如下操作
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(android.R.color.transparent, R.color.base_colorSelected);//全局设置（优先级最低）
                return new ClassicsHeader(context).setEnableLastTime(false);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer，默认是 BallPulseFooter
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    /**
     * Stores param1 under "hint" and param2 under "categoryId". initView reads them back into
     * mParam1 and mParam2.
     */
    public static MusicSearchListFragment newInstance(String param1, String param2) {
        MusicSearchListFragment fragment = new MusicSearchListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_hint, param1);
        args.putString("categoryId", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        recyclerMusic = (RecyclerView) view.findViewById(R.id.recyclerMusic);
        refreshLay = (SmartRefreshLayout) view.findViewById(R.id.refreshLay);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_hint);
            mParam2 = getArguments().getString("categoryId");
        }
        // Both names are resolved here because the worker thread in loaddata reads musicTypeName
        // while building beans.
        musicTypeName = getString(R.string.multimedia_constant_musicType);
        radioTypeName = getString(R.string.multimedia_constant_RadioType);
        xiMaPlayManager = XiMaPlayManager.getInstance(mActivity.getApplicationContext());
        // The update subject has to exist before onStart or HandlerUI push the current track into
        // it.
        setCommTrackBeanRefreshSubjectForUpdate();
        GridLayoutManager manager = new GridLayoutManager(mActivity, 1);
        recyclerMusic.setLayoutManager(manager);
        adapter = new MultiTypeAdapter();
        TrackListViewBinder binder = new TrackListViewBinder();
        // doplay finds the tapped bean in alltestData by id, marks it as playing and clears the
        // flag on every other row it passes.
        binder.setPlayCallback(new TrackListViewBinder.PlayCallback() {
            @Override
            public void doplay(CommTrackBean bean) {
                LogUtil.d("Lin", (bean.getType() + "|" + bean.getTrackTitle()));
                for (int i = 0; i < alltestData.size(); i++) {
                    if (bean.getId().equals(alltestData.get(i).getId())) {
                        // When getDeviceConnectionStatus() returns 1, nothing plays. A bean
                        // without a download URL gets one message and any other bean gets another.
                        // Returning here leaves the flags of later rows as they were.
                        if (XiMaPlayManager.getDeviceConnectionStatus() == 1 && (bean.getTackWebUrl() == null || bean.getTackWebUrl().equals(""))) {
                            mDialog.show();
                            mDialog.setTvMsg("该专辑为付费节目，请在手机端欣赏");
                            return;
                        } else if (XiMaPlayManager.getDeviceConnectionStatus() == 1) {
                            mDialog.show();
                            mDialog.setTvMsg("车机互联时该功能尚未开放");
                            return;
                        }
                        Intent mIntent = new Intent(mActivity, MusicPlayerActivity3.class);
                        mIntent.putExtra("item", alltestData.get(i));
                        startActivity(mIntent);
                        // The first tap after the list changes passes the whole list, the chosen
                        // bean and a tag built from the query to setCurrentTracks. Later taps only
                        // switch to the bean with playTrack.
                        if (alltestData != null && alltestData.size() > 0 && !haveSendList) {
                            xiMaPlayManager.setCurrentTracks(alltestData, alltestData.get(i), "音乐", "喜马拉雅", "XMLY_" + "MUSIC|" + "search|" + mParam1);
                        } else if (alltestData != null && alltestData.size() > 0 && haveSendList) {
                            xiMaPlayManager.playTrack(alltestData.get(i), "音乐", "喜马拉雅", "搜索");
                        }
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

            // Opens the player screen for the bean without touching the play queue or the play
            // flags.
            @Override
            public void doShowDetial(CommTrackBean bean) {
                Intent mIntent = new Intent(mActivity, MusicPlayerActivity3.class);
                mIntent.putExtra("item", bean);
                startActivity(mIntent);
            }
        });
        adapter.register(CommTrackBean.class, binder);
        adapter.register(ListTipBean.class, new MusicCommTipBinder());
        recyclerMusic.setAdapter(adapter);
        // The adapter points at alltestData only briefly. changeTipbean then swaps in the tip row
        // until the first result arrives.
        adapter.setItems(alltestData);
        changeTipbean(new ListTipBean(1));
        // Pull-down and load-more stay off until a page or an error re-enables them.
        setrefreshLay(false, false);
        loaddata();
        // The dialog is created after loaddata is called. It is only used from doplay, which runs
        // on a later tap.
        mDialog = new OnlySureDialog(mActivity);
        // Confirming the dialog closes the whole host activity, not just the dialog.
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

    //获取音乐播放列表
    public void loaddata() {
        // This prevents a second request while one is in flight. The error callback or HandlerUI
        // clears the flag.
        if (mLoading) {
            return;
        }
        mLoading = true;
        final int seq = ++requestSeq;
        // The previous page is dropped here, and HandlerUI refills testlist when the response is
        // handled.
        testlist.clear();
        Map<String, String> params = new HashMap<>();
        params.put("q", mParam1);
        //2:代表音乐
        params.put("category_id", "2");
        // page and count come from start and pageSize, so start 2 with pageSize 10 asks for the
        // second page of ten tracks.
        params.put("page", start + "");
        params.put("count", pageSize + "");
        CommonRequest.getSearchedTracks(params, new IDataCallBack<SearchTrackList>() {
            @Override
            public void onSuccess(SearchTrackList object) {
                // A superseded response is ignored. mLoading is left for the newer request to
                // clear.
                if (seq != requestSeq) {
                    return;
                }
                // A null result or track list, or a missing activity, still posts an empty page.
                // HandlerUI then clears mLoading and shows the empty tip if nothing was loaded
                // before.
                if (object != null && object.getTracks() != null && mActivity != null) {
                    // Conversion runs off the main thread. The beans reach the main looper inside
                    // a Message rather than being put in the adapter's lists here.
                    new Thread() {
                        @Override
                        public void run() {
                            List<CommTrackBean> page = new ArrayList<>();
                            for (Track track : object.getTracks()) {
                                CommTrackBean bean = new CommTrackBean();
                                bean.setUserId(UserManager.INSTANCE.getUser().getUuid());
                                bean.setId(track.getDataId() + "");
                                bean.setSource(mParam2);
                                // userandTrackId joins the user uuid and the track id with a bar:
                                // uuid u1 and track 42 give "u1|42".
                                bean.setUserandTrackId(bean.getUserId() + "|" + bean.getId());
                                bean.setAlbumCoverUrlSmall(track.getAlbum().getCoverUrlMiddle());
                                bean.setAlbumId(track.getAlbum().getAlbumId() + "");
                                bean.setAlbumTitle(track.getAlbum().getAlbumTitle());
                                bean.setAnnouncerName(track.getAnnouncer().getNickname());
                                bean.setAvatarUrl(track.getAnnouncer().getAvatarUrl());
                                bean.setTrackTitle(track.getTrackTitle());
                                bean.setTrackCoverUrlSmall(track.getCoverUrlMiddle());
                                bean.setCanDownload(track.isCanDownload() ? "1" : "0");
                                // The type is the localized music name for category 2 and a fixed
                                // label for any other category.
                                bean.setType(track.getCategoryId() == 2 ? musicTypeName : "广播");
                                bean.setTackWebUrl(track.getDownloadUrl());
                                bean.setDuration(track.getDuration());
                                bean.setIsPlay(0);
                                bean.setTapname("搜索");
                                page.add(bean);
                                // Each bean is serialized with Gson only to write it to the debug
                                // log.
                                Type type = TypeToken.get(CommTrackBean.class).getType();
                                LogUtil.d("Lin", new Gson().toJson(bean, type));
                            }
                            // The message carries the request number and the converted page; its
                            // arrival on the main looper is what triggers the refresh.
                            handlerUI = new HandlerUI(Looper.getMainLooper());
                            Message message = handlerUI.obtainMessage(0, seq, 0, page);
                            handlerUI.sendMessage(message);
                        }
                    }.start();
                } else {
                    handlerUI = new HandlerUI(Looper.getMainLooper());
                    handlerUI.sendMessage(handlerUI.obtainMessage(0, seq, 0, new ArrayList<CommTrackBean>()));
                }
                // Any successful response resets haveSendList, so the next tap re-sends the list,
                // which by then may hold the new tracks.
                haveSendList = false;
            }

            @Override
            public void onError(int code, String message) {
                if (seq != requestSeq) {
                    return;
                }
                mLoading = false;
                // On error, the rows are replaced by one type 4 tip carrying the SDK message,
                // while alltestData keeps its tracks. Pull-down is enabled for a retry, load-more
                // stays off, and both animations are stopped.
                if (refreshLay != null) {
                    tips.clear();
                    ListTipBean bean = new ListTipBean(4);
                    bean.setMsg(message);
                    tips.add(bean);
                    adapter.setItems(tips);
                    adapter.notifyDataSetChanged();
                    setrefreshLay(true, false);
                    refreshLay.finishRefresh();
                    refreshLay.finishLoadMore();
                }
            }
        });
    }


    //筛选条件改变时，更新列表
    public void researchData(String mParam1, String mParam2) {
        // Starts a new search from page 1. It clears the loaded tracks and forces mLoading off so
        // the request goes out even while another is pending; the pending result is then dropped
        // by the sequence check.
        start = 1;
        alltestData.clear();
        adapter.notifyDataSetChanged();
        this.mParam1 = mParam1;
        this.mParam2 = mParam2;
        mLoading = false;
        loaddata();
    }


    //改变提示
    public void changeTipbean(ListTipBean bean) {
        // Whatever bean is passed in, the row shown is a new ListTipBean(1).
        tips.clear();
        bean = new ListTipBean(1);
        tips.add(bean);
        adapter.setItems(tips);
        adapter.notifyDataSetChanged();
    }

    //去掉提示，显示数据
    public void showData() {
        // Chooses between the tip and the track list. When both the new page and the accumulated
        // list are empty, one type 3 tip is shown. Otherwise the adapter is pointed at alltestData
        // and the page is appended, so 10 loaded rows plus a page of 10 show 20 rows.
        if (testlist == null || testlist.size() == 0) {
            if (alltestData == null || alltestData.size() == 0) {
                tips.clear();
                ListTipBean bean = new ListTipBean(3);
                tips.add(bean);
                adapter.setItems(tips);
            } else {
                adapter.setItems(alltestData);
                alltestData.addAll(testlist);
            }
        } else {
            adapter.setItems(alltestData);
            alltestData.addAll(testlist);
        }
        adapter.notifyDataSetChanged();

    }

    //开启或关闭加载上 下拉 功能
    public void setrefreshLay(boolean enableRefresh, boolean enableLoadMore) {
        // The combined listener is installed again on each call, so every enable or disable also
        // re-registers it.
        refreshLay.setEnableRefresh(enableRefresh);//是否启用下拉刷新功能
        refreshLay.setEnableLoadMore(enableLoadMore);//是否启用上拉加载功能
        refreshLay.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more reuses loaddata with the current start. The mLoading guard ignores the
                // call while a request is pending.
                loaddata();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-down restarts from page 1 and overrides mLoading, the same way researchData
                // does.
                start = 1;
                alltestData.clear();
                adapter.notifyDataSetChanged();
                mLoading = false;
                loaddata();
            }
        });


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }


    @Override
    public void onStart() {
        super.onStart();
        // AutoDispose ends this subscription at the lifecycle event that mirrors onStart, so each
        // start subscribes anew to the player's status events.
        XiMaPlayManager.getcommTrackBeanPublishSubject().observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(getObserver());
        // On every start, the rows are resynced with the player. The current track goes through
        // the throttled update path; if there is no current track, every playing flag is cleared
        // instead.
        if (XiMaPlayManager.currentCommTrackBean != null) {
            commTrackBeanRefreshSubjectForUpdate.onNext(XiMaPlayManager.currentCommTrackBean);
        } else {
            for (int i = 0; i < alltestData.size(); i++) {
                if (alltestData.get(i).getIsPlay() == 1) {
                    alltestData.get(i).setIsPlay(0);
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    private Observer<Integer> getObserver() {
        return new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Integer status) {
                // Statuses 259, 260 and 10000 clear the play flag on every bean shown.
                switch (status) {
                    case ControlValues.MUSIC_ACTION_PAUSE:
                    case ControlValues.MUSIC_ACTION_STOP:
                        for (int i = 0; i < alltestData.size(); i++) {
                            alltestData.get(i).setIsPlay(0);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case XiMaPlayManager.NotPlaying:
                        for (int i = 0; i < alltestData.size(); i++) {
                            alltestData.get(i).setIsPlay(0);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    // Resumed playback and playback on the car both push the current track through
                    // the throttled update path, which sets its row's flag.
                    case ControlValues.MUSIC_ACTION_CONTINUE_PLAY:
                        commTrackBeanRefreshSubjectForUpdate.onNext(XiMaPlayManager.currentCommTrackBean);
                        break;
                    case XiMaPlayManager.CarIsPlaying:
                        commTrackBeanRefreshSubjectForUpdate.onNext(XiMaPlayManager.currentCommTrackBean);
                        break;
                    case ControlValues.ERROR:
                        // The player's last error text decides the reaction. One exception text
                        // gets a network toast, and any other non-empty text is shown as it is.
                        // That exception text or the no-network text also clears every play flag.
                        String s = XiMaPlayManager.Error;
                        if (s.equals("Player Status Exception, what = 8, extra = -1004")) {
                            Toast.makeText(mActivity, "网络获取歌曲失败，请重试或调整网络再试", Toast.LENGTH_LONG).show();
                        } else if (!s.equals("")) {
                            Toast.makeText(mActivity, s, Toast.LENGTH_LONG).show();
                        }

                        if (s.equals("Player Status Exception, what = 8, extra = -1004") || s.equals("当前网络无法获取歌曲资源")) {
                            for (int i = 0; i < alltestData.size(); i++) {
                                alltestData.get(i).setIsPlay(0);
                            }
                            adapter.notifyDataSetChanged();
                        }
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
     * The subject is created only once, but each call adds another subscription to it.
     * throttleLast lets through only the last bean of each 450 ms window, so three updates within
     * that time cause one list refresh.
     */
    public void setCommTrackBeanRefreshSubjectForUpdate() {
        if (commTrackBeanRefreshSubjectForUpdate == null) {
            commTrackBeanRefreshSubjectForUpdate = PublishSubject.create();
        }
        commTrackBeanRefreshSubjectForUpdate.throttleLast(450, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(getObserverForUpdate());
    }

    private Observer<CommTrackBean> getObserverForUpdate() {
        return new Observer<CommTrackBean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(CommTrackBean item) {
                // The id is read before the first update and compared after it. If the bean's id
                // changed in between, the rows are matched again with the new id.
                String originId = item.getId();
                updateAdapterByItemChanged(item);
                if (!originId.equals(item.getId())) {
                    updateAdapterByItemChanged(item);
                }
                // When the playing track's source differs from mParam2, the next tap sends the full
                // list again instead of only switching tracks.
                if (!item.getSource().equals(mParam2)) {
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
     * Rows whose id matches take their flag from getCurrentBeanPlaying(): 1 sets it and any other
     * value clears it. The match also becomes currentPlayingIndex. Every other row loses the flag,
     * so with no match all flags are cleared and currentPlayingIndex keeps its old value.
     */
    public void updateAdapterByItemChanged(CommTrackBean item) {
        for (int i = 0; i < alltestData.size(); i++) {
            if (alltestData.get(i).getId().equals(item.getId())) {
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



    //搜索结果在后台线程整理完后，回到主线程刷新界面
    private class HandlerUI extends Handler {
        private HandlerUI(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 carries the request number. A stale page returns before touching mLoading, so
            // the newer request keeps its guard.
            if (msg.arg1 != requestSeq) {
                return;
            }
            mLoading = false;
            // testlist is refilled before the activity check, so the page is recorded even if the
            // screen is already gone.
            testlist.clear();
            testlist.addAll((List<CommTrackBean>) msg.obj);
            if (mActivity == null || mActivity.isDestroyed()) {
                return;
            }
            if (refreshLay == null) {
                return;
            }
            showData();
            // Both gestures are re-enabled before the no-more-data marking below is applied.
            setrefreshLay(true, true);
            // For the first page, start always advances, even when the page is short. For later
            // pages, it advances only on a full page. With pageSize 10, a first page of 10 moves
            // start to 2, and a second page of 4 sets no-more-data and leaves start at 2.
            if (start == 1) {
                refreshLay.finishRefresh();
                if (testlist.size() < pageSize) {
                    refreshLay.setNoMoreData(true);//标记没有更多数据
                    refreshLay.finishLoadMoreWithNoMoreData();
                }
                // After the first page, the current track is pushed so that its row, if present in
                // the results, shows as playing.
                if (XiMaPlayManager.currentCommTrackBean != null) {
                    commTrackBeanRefreshSubjectForUpdate.onNext(XiMaPlayManager.currentCommTrackBean);
                }
                start++;
            } else {
                if (testlist.size() < pageSize) {
                    refreshLay.setNoMoreData(true);//标记没有更多数据
                    refreshLay.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLay.finishLoadMore();
                    start++;
                }
            }

        }
    }

}
