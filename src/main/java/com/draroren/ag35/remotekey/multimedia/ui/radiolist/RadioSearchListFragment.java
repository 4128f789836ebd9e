/*
 * Searches radio stations by keyword through the Ximalaya open SDK and shows them in a two-column,
 * paged pull-to-refresh grid. loaddata sends the query with the current page number and converts
 * each returned Radio to a CommTrackBean on a worker thread. It then posts the page to HandlerUI
 * on the main looper, which appends it through showData and advances the page counter. A sequence
 * number stamped on each request lets only the newest reply change the list, and mLoading stops a
 * second request from starting while one is pending. researchData and pull-to-refresh restart from
 * page 1 with an empty list, and a one-element tip list replaces the grid while loading, when
 * empty or on error.
 */
package com.draroren.ag35.remotekey.multimedia.ui.radiolist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseFragment;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.bean.ListTipBean;
import com.draroren.ag35.remotekey.multimedia.ui.MusicCommTipBinder;
import com.draroren.ag35.remotekey.multimedia.ui.radiolist.binder.RadioListItemBinder2;
import com.draroren.ag35.remotekey.multimedia.utils.CarSong2CommTrack;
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
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.MultiTypeAdapter;

public class RadioSearchListFragment extends BaseFragment {

    boolean isVisibleToUser;

    private static final String ARG_hint = "hint";
    /**
     * mParam1 is the search keyword sent as "q"; mParam2 holds the categoryId from the arguments
     * or from researchData.
     */
    private String mParam1;
    private String mParam2;
    RecyclerView recyclerMusic;
    SmartRefreshLayout refreshLay;
    String radioTypeName;
    String source;
    private MultiTypeAdapter adapter;//适配器
    private boolean mLoading = false;
    /**
     * loaddata raises this number on each call, and each callback keeps its own copy. A reply
     * whose copy no longer matches is dropped, so after researchData or a refresh a slower earlier
     * reply cannot mix into the new list.
     */
    private int requestSeq = 0;
    /**
     * 1-based page number for the next request. researchData and refresh reset it to 1, and
     * HandlerUI advances it after each accepted page except a short page after the first.
     */
    int start = 1;//接口请求分页
    int pageSize = 10;
    /**
     * testlist holds only the most recent page, while alltestData accumulates every page and is
     * what the adapter shows when there are results; tips is a one-element list swapped in for the
     * loading, empty and error states.
     */
    List<CommTrackBean> testlist = new ArrayList<CommTrackBean>();
    List<CommTrackBean> alltestData = new ArrayList<CommTrackBean>();
    private HandlerUI handlerUI;
    ArrayList<ListTipBean> tips = new ArrayList<ListTipBean>();
    static {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(android.R.color.transparent, R.color.base_colorSelected);//全局设置主题颜色
                return new ClassicsHeader(context).setEnableLastTime(false);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context).setDrawableSize(20.0f);
            }
        });
    }

    /**
     * initView reads these arguments back, and the hint becomes the search keyword.
     */
    public static RadioSearchListFragment newInstance(String hint, String categoryId) {
        RadioSearchListFragment fragment = new RadioSearchListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_hint, hint);
        args.putString("categoryId", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        recyclerMusic = view.findViewById(R.id.recyclerMusic);
        refreshLay = view.findViewById(R.id.refreshLay);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_hint);
            mParam2 = getArguments().getString("categoryId");
        }
        source = getString(R.string.multimedia_constant_ximalaya);
        radioTypeName = getString(R.string.multimedia_constant_RadioType);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 2);
        // The span is chosen from the first item: a single tip bean spans both columns, otherwise
        // each track takes one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItems().get(0) instanceof ListTipBean)
                    return 2;//如果是没数据，就直接显示2
                return 1;//如果是有列表，就每个元素显示占1个
            }
        });
        recyclerMusic.setLayoutManager(gridLayoutManager);
        adapter = new MultiTypeAdapter();
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // The cover width is 5/13 of the screen width with integer division; for example, 1080 px
        // gives 1080 / 13 = 83, times 5 = 415 px, and RadioListItemBinder2 sizes each cover and
        // title to it.
        int width = wm.getDefaultDisplay().getWidth() / 13 * 5;
        adapter.register(CommTrackBean.class, new RadioListItemBinder2(width));
        adapter.register(ListTipBean.class, new MusicCommTipBinder());
        recyclerMusic.setAdapter(adapter);
        // The adapter is bound to alltestData first and then switched straight to the loading tip
        // until the first page arrives. Refresh and load-more stay off meanwhile.
        adapter.setItems(alltestData);//先把列表给adapter
        changeTipbean(new ListTipBean(1));//转菊花提示
        setrefreshLay(false, false);//关闭下拉刷新和加载更多
        loaddata();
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
     * 加载数据的方法
     */
    public void loaddata() {
        // This guard stops overlapping requests. The current request's reply clears it on success,
        // empty result or error, and researchData and refresh clear it to force a new request.
        if (mLoading) return;
        mLoading = true;
        final int seq = ++requestSeq;
        testlist.clear();
        Map<String, String> map = new HashMap<>();
        map.put("q", mParam1);
        map.put("page", start + "");
        map.put("count", pageSize + "");
        CommonRequest.getSearchedRadios(map, new IDataCallBack<RadioList>() {
            @Override
            public void onSuccess(RadioList object) {
                if (seq != requestSeq) return;
                if (null != object && object.getRadios() != null && mActivity != null) {
                    // The list is built off the callback thread, and HandlerUI carries it to the
                    // main looper, where the adapter and refresh layout are changed; arg1 carries
                    // the sequence number so the handler can drop stale pages.
                    Thread th = new Thread() {
                        @Override
                        public void run() {
                            List<CommTrackBean> page = new ArrayList<CommTrackBean>();
                            for (Radio radio : object.getRadios()) {
                                CommTrackBean ctk = CarSong2CommTrack.fromRadioToCommTrack(radio, UserManager.INSTANCE.getUser().getUuid(), source, mParam1);
                                Log.d("Tester", new Gson().toJson(ctk, CommTrackBean.class));
                                page.add(ctk);
                            }
                            handlerUI = new RadioSearchListFragment.HandlerUI(Looper.getMainLooper());
                            Message msg = handlerUI.obtainMessage();
                            msg.obj = page;
                            msg.arg1 = seq;
                            handlerUI.sendMessage(msg);
                        }
                    };
                    th.start();
                } else {
                    // With no radios or no activity, the request ends without changing the list,
                    // so whatever is shown, such as the loading tip, stays.
                    mLoading = false;
                }
            }

            @Override
            public void onError(int code, String message) {
                if (seq != requestSeq) return;
                mLoading = false;
                // The list is replaced by a type-4 tip carrying the SDK message. Refresh is
                // enabled but load-more is not, so the only way on is a retry from page 1.
                if (refreshLay != null) {
                    tips.clear();
                    ListTipBean tipBean = new ListTipBean(4);
                    tipBean.setMsg(message);
                    tips.add(tipBean);
                    adapter.setItems(tips);
                    adapter.notifyDataSetChanged();
                    setrefreshLay(true, false);
                    refreshLay.finishRefresh();
                    refreshLay.finishLoadMore();
                }
            }
        });

    }

    public void researchData(String mParam1, String mParam2) {
        // Starts a new search from page 1. Clearing mLoading lets it begin even while an older
        // request is pending, and the raised sequence number discards that older reply.
        start = 1;
        alltestData.clear();//清空列表
        adapter.notifyDataSetChanged();
        this.mParam1 = mParam1;
        this.mParam2 = mParam2;
        refreshLay.setNoMoreData(false);//重置上啦加载
        mLoading = false;
        loaddata();
    }

    /**
     * 转菊花提示
     */
    public void changeTipbean(ListTipBean tipBean) {
        tips.clear();
        ListTipBean tip = new ListTipBean(1);
        tips.add(tip);
        adapter.setItems(tips);
        adapter.notifyDataSetChanged();
    }

    public void showData() {
        // testlist is the page just received. When it and the accumulated list are both empty, a
        // type-3 tip replaces the list; otherwise the adapter is pointed back at alltestData and
        // the page is appended before notifyDataSetChanged redraws.
        if (testlist == null || testlist.size() == 0) {
            if (alltestData == null || alltestData.size() == 0) {
                tips.clear();
                ListTipBean tip = new ListTipBean(3);
                tips.add(tip);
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
     * 下拉刷新和上啦加载是否开启
     */
    public void setrefreshLay(boolean eRefresh, boolean eLoadmore) {
        refreshLay.setEnableRefresh(eRefresh);
        refreshLay.setEnableLoadMore(eLoadmore);
        // Each call sets a new listener. Load-more requests the page held in start, while refresh
        // clears the accumulated list and starts again at page 1.
        refreshLay.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loaddata();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                start = 1;
                alltestData.clear();
                adapter.notifyDataSetChanged();
                mLoading = false;
                loaddata();
            }
        });
    }

    private class HandlerUI extends Handler {
        //使用主线程的Looper，在主线程中处理消息
        private HandlerUI(Looper looperm) {
            super(looperm);
        }

        //handler收到消息后执行
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A page from a superseded request is dropped without touching mLoading, since the
            // newer request still owns it.
            if (msg.arg1 != requestSeq) return;
            // mLoading is cleared before the activity and view checks, so a detached fragment is
            // not left blocking later loads.
            mLoading = false;
            testlist.clear();
            testlist.addAll((List<CommTrackBean>) msg.obj);
            if (mActivity == null || mActivity.isDestroyed()) return;
            if (refreshLay == null) return;
            showData();//数据处理
            setrefreshLay(true, true);//开启下拉刷新和加载更多
            // With pageSize 10, a first page of 10 sets start to 2 and leaves load-more open. A
            // first page of 4 marks no more data but still moves start to 2. A later page of 4
            // marks no more data and leaves start unchanged.
            if (start == 1) {//第一页
                refreshLay.finishRefresh();//关闭下拉刷新
                if (testlist.size() < pageSize) {//加载完了
                    refreshLay.setNoMoreData(true);
                    refreshLay.finishLoadMoreWithNoMoreData();
                }
                start++;
            } else {//不是第一页
                if (testlist.size() < pageSize) {//加载完了
                    refreshLay.setNoMoreData(true);
                    refreshLay.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLay.finishLoadMore();
                    start++;
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }
}
