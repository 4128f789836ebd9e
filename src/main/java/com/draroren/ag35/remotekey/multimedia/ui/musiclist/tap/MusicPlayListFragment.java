/*
 * Shows a paged, one-column list of albums for the category id and tag given in the fragment
 * arguments, fetched through CommonRequest.getAlbumList from the Ximalaya open SDK. loaddata
 * requests one page. Its success callback turns the albums into CommAlbumBean objects on a worker
 * thread, then posts a message to the main-looper HandlerUI, which merges the batch through
 * showData and either advances the page counter or marks the end. Pull-to-refresh goes back to
 * page one and clears the accumulated items, load-more asks for the next page, and the mLoading
 * flag lets only one request run at a time. While loading, on an empty result or on failure, the
 * adapter shows the separate tips list instead of the albums.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musiclist.tap;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseFragment;
import com.draroren.ag35.remotekey.multimedia.bean.CommAlbumBean;
import com.draroren.ag35.remotekey.multimedia.bean.ListTipBean;
import com.draroren.ag35.remotekey.multimedia.ui.MusicCommTipBinder;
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
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.MultiTypeAdapter;

public class MusicPlayListFragment extends BaseFragment {
    private static final String ARG_hint = "hint";
    private MultiTypeAdapter adapter;
    /**
     * Replaced with a new main-looper handler on every response; it only carries the "page done"
     * signal to the UI thread.
     */
    private HandlerUI handlerUI;
    boolean isVisibleToUser;

    private String mParam1;
    private String mParam2;
    RecyclerView recyclerMusic;
    SmartRefreshLayout refreshLay;
    /**
     * Set by loaddata and cleared by HandlerUI or onError, so a second call while a request is
     * pending does nothing.
     */
    private boolean mLoading = false;
    /**
     * 1-based page number sent as "page"; only HandlerUI advances it, after a page arrives.
     */
    int start = 1;
    int pageSize = 30;
    /**
     * Albums from the latest response only: cleared at the start of each loaddata and filled by
     * the worker thread before the handler message is sent.
     */
    List<CommAlbumBean> testlist = new ArrayList<>();
    /**
     * Every page received since the last reset; these are the album items shown whenever the list
     * is not showing a tip.
     */
    List<CommAlbumBean> alltestData = new ArrayList<>();
    /**
     * Status rows (loading, empty, error) that replace the album items in the adapter while they
     * are shown.
     */
    ArrayList<ListTipBean> tips = new ArrayList<>();
    /**
     * When true, initView starts loading page one itself instead of waiting for onLazyDataLoad.
     */
    boolean ifneedloadDataininitView = false;
    String source;

    /**
     * param1 is stored as "hint" and sent as tag_name; param2 is stored as "categoryId" and sent
     * as category_id, and loaddata calls equals on it, so it needs to be non-null.
     */
    public static MusicPlayListFragment newInstance(String param1, String param2) {

        MusicPlayListFragment fragment = new MusicPlayListFragment();
        Bundle args = new Bundle();
        args.putString("hint", param1);
        args.putString("categoryId", param2);
        fragment.setArguments(args);
        return fragment;
    }
    static {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(android.R.color.transparent, R.color.base_colorSelected);
                return new ClassicsHeader(context).setEnableLastTime(false);
            }
        });

        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {

                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }
    /**
     * Only has an effect if called before initView runs; the flag is not read after that.
     */
    public void setifneedloadDataininitView(boolean b){
        this.ifneedloadDataininitView=b;
    }
    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        recyclerMusic = (RecyclerView) view.findViewById(R.id.recyclerMusic);
        refreshLay = (SmartRefreshLayout) view.findViewById(R.id.refreshLay);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("hint");
            mParam2 = getArguments().getString("categoryId");
        }
        source = getString(R.string.multimedia_constant_ximalaya);

        // A GridLayoutManager with a span count of 1 lays the items out as a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 1);
        recyclerMusic.setLayoutManager(gridLayoutManager);
        adapter = new MultiTypeAdapter();
        adapter.register(CommAlbumBean.class, new MusicPlayAlbumViewBinder());
        adapter.register(ListTipBean.class, new MusicCommTipBinder());
        recyclerMusic.setAdapter(adapter);

        // Binds the accumulated list up front, so it is displayed before any load.
        adapter.setItems(alltestData);
        setrefreshLay(true, true);
        // Loads page one at once, with refresh and load-more disabled until HandlerUI or onError
        // turns them back on.
        if (ifneedloadDataininitView) {
            start = 1;
            alltestData.clear();
            changeTipbean(new ListTipBean(1));
            setrefreshLay(false, false);
            loaddata();
        }

    }

    @Override
    protected void onLazyDataLoad() {
        super.onLazyDataLoad();
        changeTipbean(new ListTipBean(1));
        setrefreshLay(false, false);
        loaddata();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.multimedia_frag_musicplay_list;
    }

    public void loaddata() {

        // Drops the call while a request is pending; it is not queued for later.
        if (mLoading) return;
        mLoading = true;
        // The batch is emptied here, so a response that brings no albums leaves it empty for
        // showData.
        testlist.clear();


        Map<String, String> map = new HashMap<>();
        //分类的id号
        map.put("category_id", mParam2);
        map.put("tag_name", mParam1);
        //是否计算维度
        map.put("calc_dimension", "1");
        //页码
        map.put("page", start + "");
        //每页数量
        map.put("count", pageSize + "");
        Log.d("Li", new Gson().toJson(map));
        // onSuccess only prepares data and defers all UI work to HandlerUI; onError updates the
        // views inside the callback.
        CommonRequest.getAlbumList(map, new IDataCallBack<AlbumList>() {
            @Override
            public void onSuccess(AlbumList object) {

                // A null result, a null album list or a missing activity all take the else branch,
                // which is treated as an empty page.
                if (object != null && object.getAlbums() != null && mActivity != null) {

                    // Albums are converted off the main thread; testlist is complete before the
                    // handler message is sent, and that ordering is what lets HandlerUI read it.
                    new Thread() {
                        @Override
                        public void run() {

                            for (Album album : object.getAlbums()) {
                                CommAlbumBean bean = new CommAlbumBean();
                                // The type label is set only for category ids "12" and "2"; for
                                // any other id it is left unset.
                                if (mParam2.equals("12")) {
                                    bean.setType("广播");
                                } else if (mParam2.equals("2")) {
                                    bean.setType("音乐");
                                }
                                bean.setAlbumTitle(album.getAlbumTitle());
                                bean.setAlbumInfo(album.getAlbumIntro());
                                bean.setCoverUrlSmall(album.getCoverUrlMiddle());
                                bean.setIncludeTrackCount("" + album.getIncludeTrackCount());
                                bean.setIfFinished("" + album.getIsFinished());
                                bean.setCanDownload(album.isCanDownload() ? "1" : "0");
                                bean.setIsPaid(album.isPaid() ? "1" : "0");
                                bean.setSpeakerIntro(album.getSpeakerIntro());
                                bean.setAlbumScore(album.getAlbumScore());
                                // Scales the play count to units of ten thousand; with integer
                                // arithmetic, 1234567 becomes 123456700, then 12345, then 123.45,
                                // so only two decimals are kept.
                                double playCount = album.getPlayCount() * 100 / 10000 / 100.0;
                                bean.setPlayCount("" + playCount);
                                bean.setId("" + album.getId());
                                // Each bean gets the current user's uuid; the pair key below joins
                                // that uuid and the album id with "|".
                                bean.setUserId(UserManager.INSTANCE.getUser().getUuid());
                                bean.setSource(source);

                                bean.setUserAndAlbumId(bean.getUserId() + "|" + bean.getId());
                                bean.setTapname(mParam1);
                                testlist.add(bean);
                                Type type = new TypeToken<Album>() {
                                }.getType();
                                LogUtil.d("Li", new Gson().toJson(album, type));
                            }

                            // Created with the main looper, so handleMessage runs on the UI thread
                            // even though this worker thread creates the handler.
                            handlerUI = new HandlerUI(Looper.getMainLooper());
                            Message message = handlerUI.obtainMessage();
                            handlerUI.sendMessage(message);
                        }
                    }.start();

                } else {
                    // No albums: testlist is still empty, so showData either keeps the existing
                    // items or shows the empty tip.
                    handlerUI = new HandlerUI(Looper.getMainLooper());
                    handlerUI.sendEmptyMessage(0);
                }
            }

            @Override
            public void onError(int code, String message) {
                mLoading = false;
                if (refreshLay != null) {
                    tips.clear();
                    ListTipBean listTipBean = new ListTipBean(4);
                    listTipBean.setMsg(message);
                    tips.add(listTipBean);
                    adapter.setItems(tips);
                    adapter.notifyDataSetChanged();
                    setrefreshLay(true, false);
                    refreshLay.finishRefresh();
                    refreshLay.finishLoadMore();
                }

            }
        });


    }

    /**
     * Finishes a page on the main thread: shows the batch, re-enables both gestures and decides
     * whether more pages remain.
     */
    private class HandlerUI extends Handler {
        private HandlerUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cleared before the lifecycle check, so the guard in loaddata is released even when
            // the activity is gone.
            mLoading = false;
            if (mActivity == null || mActivity.isDestroyed()) {
                return;
            }
            if (refreshLay != null) {
                showData();
                setrefreshLay(true, true);

                // First page: start always advances. With pageSize 30, a first page of 30 sets
                // start to 2; a first page of 12 also marks no more data.
                if (start == 1) {
                    refreshLay.finishRefresh();
                    if (testlist.size() < pageSize) {
                        refreshLay.setNoMoreData(true);
                        refreshLay.finishLoadMoreWithNoMoreData();
                    }
                    start++;
                } else {
                    // Later pages: a short page, for example 12 of 30, ends loading and leaves
                    // start unchanged; a full page advances it.
                    if (testlist.size() < pageSize) {
                        refreshLay.setNoMoreData(true);
                        refreshLay.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLay.finishLoadMore();
                        start++;
                    }

                }
            }
        }
    }

    /**
     * Points the adapter at the tips list holding one kind-1 tip, the kind shown before each load.
     */
    public void changeTipbean(ListTipBean listTipBean) {
        tips.clear();
        ListTipBean listTipBeanloading = new ListTipBean(1);
        tips.add(listTipBeanloading);
        adapter.setItems(tips);
        adapter.notifyDataSetChanged();
    }

    /**
     * Empty batch with nothing accumulated: shows the kind-3 tip. Otherwise it switches the
     * adapter back to alltestData, appends the batch (possibly empty) and redraws once below.
     */
    public void showData() {
        if (testlist == null || testlist.size() == 0) {
            if (alltestData == null || alltestData.size() == 0) {
                tips.clear();
                ListTipBean listTipBean = new ListTipBean(3);
                tips.add(listTipBean);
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


    /**
     * Each call also installs a fresh listener that behaves the same way, so repeated calls are
     * harmless.
     */
    public void setrefreshLay(boolean enRefresh, boolean enLoadMore) {
        refreshLay.setEnableRefresh(enRefresh);
        refreshLay.setEnableLoadMore(enLoadMore);
        refreshLay.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loaddata();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts from page one and discards earlier pages before loading; while
                // a request is pending, loaddata ignores this call.
                start = 1;

                alltestData.clear();
                adapter.notifyDataSetChanged();
                loaddata();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }
}
