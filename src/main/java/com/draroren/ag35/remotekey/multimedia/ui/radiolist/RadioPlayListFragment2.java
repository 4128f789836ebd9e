/*
 * Shows one paged grid of radio stations, fetched through CommonRequest.getRadios for a radio type
 * and, for some types, a province code. onLazyDataLoad shows a tip item, locks the refresh layout
 * and calls loaddata, which sends one page request. loaddata converts the results to CommTrackBean
 * items on a background thread and posts to HandlerUI on the main looper, which appends the page
 * and advances the page counter. The adapter switches between the accumulated station list and a
 * tips list holding a single status item. Pull to refresh restarts from page one, and load more
 * requests the next page.
 */
package com.draroren.ag35.remotekey.multimedia.ui.radiolist;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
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
import com.draroren.ag35.remotekey.multimedia.utils.LogUtil;
import com.draroren.carassist.bt.common.user.UserManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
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

public class RadioPlayListFragment2 extends BaseFragment {
    private static final String ARG_hint = "hint";
    private String mParam1;
    private String mParam2;
    RecyclerView recyclerMusic;
    SmartRefreshLayout refreshLay;
    private MultiTypeAdapter adapter;
    String radioTypeName;
    String source;
    private boolean mLoading = false;
    /**
     * One-based page number sent with each request. HandlerUI advances it after a page arrives,
     * and onRefresh resets it to 1.
     */
    int start = 1;
    /**
     * Also set as the SDK's default page size in onLazyDataLoad; any page shorter than this ends
     * paging.
     */
    int pageSize = 30;
    /**
     * Stations from the latest page only; cleared before each request.
     */
    List<CommTrackBean> testlist = new ArrayList<CommTrackBean>();
    /**
     * Every station loaded since the last refresh; the adapter shows this list whenever there is
     * data.
     */
    List<CommTrackBean> alltestData = new ArrayList<CommTrackBean>();
    ArrayList<ListTipBean> tips = new ArrayList<>();
    private HandlerUI handlerUI;
    boolean isVisibleToUser;

    /**
     * The first argument is the radio type; the second is the category id, which loaddata sends as
     * province_code for types other than "1" and "3".
     */
    public static RadioPlayListFragment2 newInstance(String param1, String param2) {
        RadioPlayListFragment2 fragment = new RadioPlayListFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_hint, param1);
        args.putString("categoryId", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.multimedia_frag_musicplay_list;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        recyclerMusic = rootView.findViewById(R.id.recyclerMusic);
        refreshLay = rootView.findViewById(R.id.refreshLay);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_hint);
            mParam2 = getArguments().getString("categoryId");
        }
        source=getString(R.string.multimedia_constant_ximalaya);
        radioTypeName =getString(R.string.multimedia_constant_RadioType);
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2);
        // The span depends only on the first item: when the adapter holds a tip, every row spans
        // both columns; otherwise each station takes one of the two columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItems().get(0) instanceof ListTipBean) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerMusic.setLayoutManager(layoutManager);
        adapter = new MultiTypeAdapter();
        Display display = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The division happens first in integer math: a 1080-pixel-wide display gives 1080 / 13 =
        // 83, times 5 = 415 pixels for the item binder.
        int imgwidth = (display.getWidth() / 13) * 5;
        adapter.register(CommTrackBean.class, new RadioListItemBinder2(imgwidth));
        adapter.register(ListTipBean.class, new MusicCommTipBinder());
        recyclerMusic.setAdapter(adapter);
        adapter.setItems(alltestData);
        setrefreshLay(true, true);
        LogUtil.d("王",isVisibleToUser+mParam1);
    }

    @Override
    protected void onLazyDataLoad() {
        super.onLazyDataLoad();
        // Replaces the items with a single type-1 tip, and disables refresh and load more until
        // the first page or an error turns them back on.
        changeTipbean(new ListTipBean(1));
        setrefreshLay(false, false);
        CommonRequest.getInstanse().setDefaultPagesize(pageSize);
        loaddata();
    }

    public void loaddata() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        testlist.clear();
        Map<String, String> params = new HashMap<String, String>();
        params.put("radio_type", mParam1);
        // province_code is added only for types other than "1" and "3", so of the types
        // RadioListFragment uses, only type "2" sends it.
        if (!(mParam1.equals("1") || mParam1.equals("3"))) {
            params.put("province_code", mParam2);
        }
        params.put("page", start + "");
        CommonRequest.getRadios(params, new IDataCallBack<RadioList>() {
            @Override
            public void onSuccess(final RadioList object) {
                // A missing result, station list or activity goes through onError with code -1, so
                // the same error tip is shown.
                if (object == null||object.getRadios()==null || mActivity == null) {
                    onError(-1,"无内容");
                } else {
                    // Conversion runs off the main thread; adapter changes happen only when
                    // HandlerUI handles the message on the main looper.
                    new Thread() {
                        @Override
                        public void run() {
                            for (Radio radio : object.getRadios()) {
                                // Each station becomes a CommTrackBean carrying the current user's
                                // uuid, the source string and the radio type.
                                CommTrackBean addbean = CarSong2CommTrack.fromRadioToCommTrack(radio, UserManager.INSTANCE.getUser().getUuid(), source, mParam1);
                                LogUtil.d("王",new Gson().toJson(addbean,CommTrackBean.class));
                                testlist.add(addbean);
                            }
                            handlerUI = new HandlerUI(Looper.getMainLooper());
                            Message message = handlerUI.obtainMessage();
                            handlerUI.sendMessage(message);
                        }
                    }.start();
                }
                mLoading = false;
            }

            @Override
            public void onError(int i, String s) {
                mLoading = false;
                // Shows a type-4 tip with the message, keeps pull to refresh but disables load
                // more, and stops both indicators; start and the station lists stay as they were.
                if (refreshLay != null) {
                    tips.clear();
                    ListTipBean msgTipBean = new ListTipBean(4);
                    msgTipBean.setMsg(s);
                    tips.add(msgTipBean);
                    adapter.setItems(tips);
                    adapter.notifyDataSetChanged();
                    setrefreshLay(true, false);
                    refreshLay.finishRefresh();
                    refreshLay.finishLoadMore();
                }
            }
        });
    }

    public void changeTipbean(ListTipBean listTipBean) {
        tips.clear();
        // Whatever tip is passed in, the adapter ends up showing one new type-1 tip.
        ListTipBean netbean = new ListTipBean(1);
        tips.add(netbean);
        adapter.setItems(tips);
        adapter.notifyDataSetChanged();
    }

    public void showData() {
        // If this page is empty and nothing was loaded before, a type-3 tip is shown. Otherwise
        // the adapter is pointed back at alltestData and the page is appended to it.
        if (testlist == null || testlist.size() == 0) {
            if (alltestData == null || alltestData.size() == 0) { 
                tips.clear();
                ListTipBean netbean = new ListTipBean(3);
                tips.add(netbean);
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

    public void setrefreshLay(boolean isrefresh, boolean isloadmore) {
        if (refreshLay != null) {
            refreshLay.setEnableRefresh(isrefresh);
            refreshLay.setEnableLoadMore(isloadmore);
            // Each call sets a new listener, so calling it again only changes the two enabled
            // flags.
            refreshLay.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshlayout) {
                    loaddata();
                }

                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    // Refresh clears every shown station and reloads from page one.
                    start = 1;
                    alltestData.clear();
                    adapter.notifyDataSetChanged();
                    loaddata();
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // In this class the flag is only stored and logged.
        this.isVisibleToUser=isVisibleToUser;
        LogUtil.d("王",isVisibleToUser+mParam1);
    }
    private class HandlerUI extends Handler {

        private HandlerUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops the result if the activity is gone or destroyed by the time the message
            // arrives.
            if (mActivity == null || mActivity.isDestroyed()) {
                return;
            }
            if (refreshLay != null) {
                showData();
                setrefreshLay(true, true); 
                // After the first page, start always moves to 2, even when the page is short;
                // later pages advance start only when full. With pageSize 30, a first page of 30
                // sets start to 2; a second page of 12 marks no more data and leaves start at 2.
                if (start == 1) {
                    refreshLay.finishRefresh();
                    if (testlist.size() < pageSize) {
                        refreshLay.setNoMoreData(true);
                        refreshLay.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                    }
                    start += 1;
                } else {
                    if (testlist.size() < pageSize) {
                        refreshLay.setNoMoreData(true);
                        refreshLay.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
                    } else {
                        refreshLay.finishLoadMore();
                        start += 1;
                    }
                }
            }
        }
    }
}
