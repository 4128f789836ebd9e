/*
 * Shows one QQ Music category as a paged, single-column song list. newInstance stores a numeric
 * type string and a category id. The first load starts from onLazyDataLoad, or from initView when
 * setifneedloadDataininitView(true) was called first, and loaddata requests page start from
 * QQMusicManager. The callback turns the JSON page into testlist; on the UI thread setrefreshState
 * then appends it to alltestData, finishes the spinner and advances start, while pull-to-refresh
 * resets both. Tapping a row queues alltestData for playback through XiMaPlayManager.
 */
package com.draroren.ag35.remotekey.multimedia.ui.qqmusiclist;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseFragment;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.bean.ListTipBean;
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager;
import com.draroren.ag35.remotekey.multimedia.ui.MusicCommTipBinder;
import com.draroren.ag35.remotekey.multimedia.ui.qqmusiclist.binder.QQMusicPlayAlbumViewBinder;
import com.draroren.ag35.remotekey.multimedia.utils.CarSong2CommTrack;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class QQMusicPlayListFragment extends BaseFragment {

    @BindView(R.id.recyclerMusic)
    RecyclerView recyclerMusic;
    @BindView(R.id.refreshLay)
    SmartRefreshLayout refreshLay;
    boolean isVisibleToUser;
    private static final String ARG_hint = "hint";

    private String mParam1;
    private MultiTypeAdapter adapter;
    private String mParam2;
    /**
     * Most recent page from the manager; showData appends it to alltestData, which holds every
     * page loaded since the last refresh and is what the adapter shows and playMusic queues.
     */
    List<CommTrackBean> testlist = new ArrayList<>();
    List<CommTrackBean> alltestData = new ArrayList<>();
    /**
     * Single-tip rows shown in place of songs before the first page, when nothing was returned, or
     * after a failed request.
     */
    ArrayList<ListTipBean> tips = new ArrayList<>();

    static {//静态代码块可以有多个，位置可以随便放，它不在某个方法体中，在类中独立
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            // Same global header and footer registration as in QQMusicListFragment2, so both
            // classes leave identical defaults.
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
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

    public QQMusicPlayListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment QQMusicPlayListFragment.
     */
    public static QQMusicPlayListFragment newInstance(String param1, String param2) {
        // param1 must be an integer string because loaddata passes Integer.parseInt of it to
        // getNormalSongList; param2 is the category id sent with every request.
        QQMusicPlayListFragment fragment = new QQMusicPlayListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_hint, param1);
        args.putString("categoryId", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When set to true before initView runs, the first page is requested there instead of waiting
     * for onLazyDataLoad.
     */
    boolean ifneedloadDataininitView = false;

    public void setifneedloadDataininitView(boolean ifneedloadDataininitView) {
        this.ifneedloadDataininitView = ifneedloadDataininitView;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_hint);
            mParam2 = getArguments().getString("categoryId");
        }


        // A span count of one makes the grid lay rows out as a single column.
        GridLayoutManager manager=new GridLayoutManager(mActivity,1);
        recyclerMusic.setLayoutManager(manager);
        adapter = new MultiTypeAdapter();
        QQMusicPlayAlbumViewBinder binder = new QQMusicPlayAlbumViewBinder();
        binder.setItemCallback(new QQMusicPlayAlbumViewBinder.ItemCallback() {
            @Override
            public void onItemCallback(CommTrackBean item) {
                // The whole accumulated list is passed, so playback queues every loaded song and
                // not only the current page; the category id is encoded by CarSong2CommTrack to
                // build the playlist key.
                playMusic(item, alltestData, CarSong2CommTrack.enCodeId(mParam2));
            }
        });
        adapter.register(CommTrackBean.class, binder);
        adapter.register(ListTipBean.class, new MusicCommTipBinder());
        recyclerMusic.setAdapter(adapter);
        // The adapter starts on alltestData; changeTipbean and showData later swap its items
        // between the tip list and this list.
        adapter.setItems(alltestData);
        // Installs the refresh and load-more listener, with both gestures enabled until a load
        // begins.
        setrefreshLay(true, true);
        recyclerMusic.setPadding(0, 0, 0, 0);
        // Follows the same first-load steps as onLazyDataLoad: clear, show the tip, disable both
        // gestures so no second request starts mid-flight, and request page 0.
        if (ifneedloadDataininitView) {
            alltestData.clear();
            changeTipbean(new ListTipBean(1));
            setrefreshLay(false, false);
            start = 0;
            loaddata();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.multimedia_frag_musicplay_list;
    }

    @Override
    protected void onLazyDataLoad() {
        super.onLazyDataLoad();
        // haveLoad limits this path to one run per fragment instance; later pages come only from
        // the load-more and refresh gestures.
        if (!haveLoad) {
            start = 0;
            changeTipbean(new ListTipBean(1));
            setrefreshLay(false, false);
            loaddata();
            haveLoad = true;
        }
    }

    /**
     * Page index sent to getNormalSongList; 0 is the first page, and setrefreshState adds 1 after
     * each page that reports more data.
     */
    int start = 0;
    boolean haveLoad = false;

    /**
     * Requests page start for the category and routes the result: a non-empty page goes to
     * setrefreshState with the server's ifHasMore flag, an empty one to setrefreshState(false),
     * and a code other than "0" replaces the list with an error tip.
     */
    public void loaddata() {
        XiMaPlayManager.getInstance(mActivity).qqMusicManager.getNormalSongList(mParam2,
                Integer.parseInt(mParam1), "QQ", start,
                new QQMusicManager.ResponseCallBack() {
                    @Override
                    public void CallBack(HashMap<String, Object> map) {
                        if(map.get("code")!=null&&map.get("code").toString().equals("0")){
                            // An absent or empty albumListString counts as an empty page and is
                            // handled in the else branch.
                            if (map.get("albumListString") != null && map.get("albumListString").toString().length() >= 1) {
                                String obj = map.get("albumListString").toString();
                                // Unboxed without a check, so a successful, non-empty response
                                // must carry a Boolean under ifHasMore.
                                final boolean ifhavemore = (boolean) map.get("ifHasMore");
                                Log.d("张", "返回值：" + obj);
                                // A page whose text equals QQMusicManager.currentSongListString is
                                // skipped entirely: testlist is not replaced and setrefreshState
                                // is not called.
                                if (!QQMusicManager.currentSongListString.equals(obj)) {
                                    JsonParser parser = new JsonParser();  //创建JSON解析器
                                    JsonArray jsonArray = parser.parse(obj).getAsJsonArray();  //得到为json的数组
                                    testlist = CarSong2CommTrack.getCommTrackBeanFromQQJsonArray(jsonArray);

                                    // Skips the UI update when the activity is gone or
                                    // recyclerMusic has been unbound; setrefreshState checks again
                                    // on the main thread.
                                    if (mActivity != null && recyclerMusic != null) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                setrefreshState(ifhavemore);
                                            }
                                        });
                                    }
                                }
                            } else {
                                // For an empty page ifHaveMore is false, so setrefreshState marks
                                // the list as having no more data, and showData shows the empty
                                // tip if nothing was loaded before.
                                testlist = new ArrayList<>();
                                if (mActivity != null && recyclerMusic != null) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            setrefreshState(false);
                                        }
                                    });
                                }
                            }
                        }else{
                            // On error only pull-to-refresh stays enabled, so the user can retry
                            // from page 0; both spinners are stopped, whichever gesture started
                            // the request.
                            tips.clear();
                            ListTipBean listTipBean=new ListTipBean(4);
                            listTipBean.setMsg("qq音乐数据加载失败");
                            tips.add(listTipBean);
                            adapter.setItems(tips);
                            adapter.notifyDataSetChanged();
                            setrefreshLay(true,false);
                            refreshLay.finishRefresh();
                            refreshLay.finishLoadMore();
                        }
                        }
                });
    }

    /**
     * Hands the track list, the tapped track and the source tags to XiMaPlayManager, with the id
     * appended to "QQ_MUSIC|album|" to form the playlist key; currentCommTrackBean is set only if
     * setCurrentTracks left it null.
     */
    public void playMusic(CommTrackBean mcommTrackBean, List<CommTrackBean> datas, String id) {
        XiMaPlayManager.getInstance(mActivity.getApplicationContext()).setCurrentTracks(datas, mcommTrackBean, "音乐", "QQ", "QQ_MUSIC|album|" + id, "TOUCH_TYPE_TOUCH_SCREEN");
        if (XiMaPlayManager.currentCommTrackBean == null) {
            XiMaPlayManager.currentCommTrackBean = mcommTrackBean;
        }
    }

    /**
     * Empties tips and shows a single ListTipBean(1) as the only row until showData switches the
     * adapter back.
     */
    public void changeTipbean(ListTipBean tipbean) {
        tips.clear();
        {
            ListTipBean tip = new ListTipBean(1);
            tips.add(tip);
            adapter.setItems(tips);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks what the adapter shows after a page arrives: when this page and all earlier pages are
     * empty, a single ListTipBean(3); otherwise alltestData with the new page appended. Example:
     * 20 rows loaded plus a new page of 20 gives 40 rows, while an empty first page gives just the
     * tip.
     */
    public void showData() {
        if (testlist == null || testlist.size() == 0) {//没新数据了
            if (alltestData == null || alltestData.size() == 0) {//以前也没有那加载的项
                 tips.clear();
            {
                ListTipBean tipbean = new ListTipBean(3);
                tips.add(tipbean);
                adapter.setItems(tips);
            }
            } else {//以前有了

                // Even with no new rows, this switches the adapter back from the tip rows to the
                // loaded list.
                adapter.setItems(alltestData);
                alltestData.addAll(testlist);
            }
        } else {//有数据更新
            adapter.setItems(alltestData);
            alltestData.addAll(testlist);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets which gestures are allowed and installs the listener again on each call. Load more
     * requests the current start; refresh resets start to 0 and clears alltestData before
     * requesting, so the next showData starts over.
     */
    public void setrefreshLay(boolean ifcanPost, boolean ifcanNeg) {
        refreshLay.setEnableRefresh(ifcanPost);
        refreshLay.setEnableLoadMore(ifcanNeg);
        refreshLay.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loaddata();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                start = 0;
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

    /**
     * Runs on the main thread after each page and reads start before moving it: 0 means the first
     * page or a refresh. Example: a first page with more data calls finishRefresh and start
     * becomes 1; the next load-more sends 1, calls finishLoadMore and start becomes 2; a page with
     * ifHaveMore false leaves start as it is and sets no-more-data.
     */
    public void setrefreshState(boolean ifHaveMore) {
        // Returns without touching any view once the activity is destroyed or the views are
        // unbound.
        if (mActivity == null || mActivity.isDestroyed() || refreshLay == null) return;
        showData();
        // Turns back on the gestures that the first load or an error turned off.
        setrefreshLay(true, true);
        if (start == 0) {
            refreshLay.finishRefresh();
        } else {
            refreshLay.finishLoadMore();
        }
        if (ifHaveMore == false) {
            refreshLay.setNoMoreData(true);
        } else {
            start += 1;
        }
    }
}
