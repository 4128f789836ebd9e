/*
 * Shows up to five three-column rows of QQ music tracks: favorites, a "lege" row used in their
 * place, new songs, popular and recommend. getDatas clears the five lists and sends requests
 * through the shared XiMaPlayManager. Each successful reply is parsed from a JSON array into
 * CommTrackBean items, replaces the matching list field, and posts updateUI to the UI thread,
 * which shows the first three items. The lege list is fetched only when the favorites reply fails
 * or yields fewer than three tracks, and updateUI shows one of those two rows and hides the other.
 * Loading starts from onLazyDataLoad, onResume or an "initQQMusicFragment" event on the refresh
 * subject, and a tap on any item hands that row's full list to playMusic.
 */
package com.draroren.ag35.remotekey.multimedia.ui.mediahome.qqmusic.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseFragment;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager;
import com.draroren.ag35.remotekey.multimedia.utils.CarSong2CommTrack;
import com.draroren.ag35.remotekey.multimedia.widget.viewPaper.ViewPagerFixed;
import com.draroren.ag35.remotekey.qq.QQMusicManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * The lifecycle hooks decide when to fetch by checking whether each row list holds at least three
 * tracks, so list sizes act as the "loaded" flag.
 */
public class QQMusicFragment extends BaseFragment {

    /**
     * Holds the hint string passed to newInstance, read back from the arguments bundle in
     * initView.
     */
    private String mParam1;

    /**
     * Row containers; favorite and lege both start hidden in initView, and updateUI makes one of
     * them visible and hides the other.
     */
    @BindView(1528)
    LinearLayout llmyfavorite;
    @BindView(1525)
    LinearLayout llmyLege;
    @BindView(1526)
    LinearLayout llmyNewSongs;
    @BindView(1527)
    LinearLayout llmyPopular;
    @BindView(1529)
    LinearLayout llmyrecommend;

    /**
     * One grid per row, each with its own adapter and binder, so a tap is routed to the list of
     * the row it came from.
     */
    @BindView(1594)
    RecyclerView recyclerfavorite;
    @BindView(1588)
    RecyclerView recyclerLege;
    @BindView(1590)
    RecyclerView recyclerNewSongs;
    @BindView(1591)
    RecyclerView recyclerPopular;
    @BindView(1593)
    RecyclerView recyclerRecommend;

    /**
     * Each adapter is given a copied sublist of at most three tracks by updateUI.
     */
    private MultiTypeAdapter favoriteAdapter;
    private MultiTypeAdapter newSongsAdapter;
    private MultiTypeAdapter popularAdapter;
    private MultiTypeAdapter legeAdapter;
    private MultiTypeAdapter recommendAdapter;

    /**
     * Built with the column width computed in initView; each one's callback passes its own row
     * list to playMusic.
     */
    TrackItemViewBinder favoriteTrackItemViewBinder;
    TrackItemViewBinder newSongItemViewBinder;
    TrackItemViewBinder popularItemViewBinder;
    TrackItemViewBinder legeItemViewBinder;
    TrackItemViewBinder recommendItemViewBinder;

    /**
     * Set only in newInstance and not stored in the arguments bundle, so it can be null; every use
     * checks for null first.
     */
    ViewPagerFixed viewPagerFixed;

    /**
     * Also set only in newInstance; initData subscribes only when it is non-null.
     */
    PublishSubject<String> refreshSubject;

    private static final String ARG_hint = "hint";

    /**
     * The hint goes into the arguments bundle, while the subject and pager are assigned straight
     * to fields.
     */
    public static QQMusicFragment newInstance(String param1, PublishSubject<String> refreshSubject, ViewPagerFixed viewPagerFixed) {

        QQMusicFragment fragment = new QQMusicFragment();
        fragment.refreshSubject = refreshSubject;
        fragment.viewPagerFixed = viewPagerFixed;
        Bundle args = new Bundle();
        args.putString(ARG_hint, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onLazyDataLoad() {
        super.onLazyDataLoad();
        Log.d("王","QQ 懒");
        // Refetches when neither favorites nor lege has three tracks, or when any of the other
        // three rows is short; for example favorites 5, lege 0 and the rest 3 each skips the fetch
        // and only re-measures the pager.
        if ((favoriteBeans.size()<3 && legeBeans.size()<3) || newSongsBeans.size()<3 || popularBeans.size()<3 || recommendBeans.size()<3 ) {
            getDatas();
        }else {
            // With data already present no updateUI calls will follow, so page 1 is re-measured
            // here directly when it is the page shown.
            if (viewPagerFixed!=null && viewPagerFixed.getCurrentItem()==1)
                viewPagerFixed.measurePositionFragment(1);
        }
    }

    private HandlerUI handlerUI;
    /**
     * Subscription on the refresh subject, disposed in onDestroy.
     */
    private Disposable mSubscribe;
    /**
     * Only the exact string "initQQMusicFragment" triggers getDatas; any other value on the
     * subject is ignored.
     */
    private void initData() {
        if (refreshSubject!=null)
            mSubscribe = refreshSubject.subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                    if (s.equals("initQQMusicFragment")) {
                        getDatas();
                    }
                }
            });
    }

    /**
     * Counts updateUI calls since the last getDatas reset; a full load makes at most four calls,
     * since only one of favorite and lege is ever shown, plus popular, new songs and recommend.
     */
    int updateUItime = 0;
    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_hint);
        }

        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        // Splits the display width across three columns, less 4 pixels each; a 1920-pixel width
        // gives 640 - 4 = 636.
        int width = wm.getDefaultDisplay().getWidth();
        int itemWidth = width / 3 - 4  ;

        initData();

        favoriteAdapter = new MultiTypeAdapter();
        newSongsAdapter = new MultiTypeAdapter();
        popularAdapter = new MultiTypeAdapter();
        legeAdapter = new MultiTypeAdapter();
        recommendAdapter = new MultiTypeAdapter();

        favoriteTrackItemViewBinder = new TrackItemViewBinder(itemWidth);
        newSongItemViewBinder = new TrackItemViewBinder(itemWidth);
        popularItemViewBinder = new TrackItemViewBinder(itemWidth);
        legeItemViewBinder = new TrackItemViewBinder(itemWidth);
        recommendItemViewBinder = new TrackItemViewBinder(itemWidth);

        // Both alternate rows stay hidden until a favorites or lege reply reaches updateUI and
        // reveals one of them.
        llmyfavorite.setVisibility(View.GONE);
        llmyLege.setVisibility(View.GONE);

        // Each adapter only renders CommTrackBean items, through the binder registered for that
        // row.
        favoriteAdapter.register(CommTrackBean.class,favoriteTrackItemViewBinder);
        newSongsAdapter.register(CommTrackBean.class,newSongItemViewBinder);
        popularAdapter.register(CommTrackBean.class,popularItemViewBinder);
        legeAdapter.register(CommTrackBean.class,legeItemViewBinder);
        recommendAdapter.register(CommTrackBean.class,recommendItemViewBinder);

        recyclerfavorite.setAdapter(favoriteAdapter);
        recyclerNewSongs.setAdapter(newSongsAdapter);
        recyclerPopular.setAdapter(popularAdapter);
        recyclerLege.setAdapter(legeAdapter);
        recyclerRecommend.setAdapter(recommendAdapter);

        // Three columns, matching the width / 3 item size handed to the binders.
        GridLayoutManager favmanager = new GridLayoutManager(mActivity, 3);
        GridLayoutManager newmanager = new GridLayoutManager(mActivity, 3);
        GridLayoutManager popularmanager = new GridLayoutManager(mActivity, 3);
        GridLayoutManager legemanager = new GridLayoutManager(mActivity, 3);
        GridLayoutManager recommendmanager = new GridLayoutManager(mActivity, 3);

        recyclerfavorite.setLayoutManager(favmanager);
        recyclerNewSongs.setLayoutManager(newmanager);
        recyclerPopular.setLayoutManager(popularmanager);
        recyclerLege.setLayoutManager(legemanager);
        recyclerRecommend.setLayoutManager(recommendmanager);

        // The callback reads the list field at tap time, so it uses the latest list parsed by
        // getDatas and passes every parsed track as the queue, not just the three shown.
        favoriteTrackItemViewBinder.setItemCallback(new TrackItemViewBinder.ItemCallback() {
            @Override
            public void onItemCallback(CommTrackBean item) { //我的收藏
                // Favorites pass a literal album name; the other rows pass enCodeId of the same id
                // used to request that row in getDatas.
                playMusic(item,favoriteBeans,"收藏");
            }
        });

        newSongItemViewBinder.setItemCallback(new TrackItemViewBinder.ItemCallback() {
            @Override
            public void onItemCallback(CommTrackBean item) {
                playMusic(item,newSongsBeans,CarSong2CommTrack.enCodeId("427|10005"));
            }
        });

        popularItemViewBinder.setItemCallback(new TrackItemViewBinder.ItemCallback() {
            @Override
            public void onItemCallback(CommTrackBean item) {
                playMusic(item,popularBeans,CarSong2CommTrack.enCodeId("4|10005"));
            }
        });

        legeItemViewBinder.setItemCallback(new TrackItemViewBinder.ItemCallback() {
            @Override
            public void onItemCallback(CommTrackBean item) {
                playMusic(item,legeBeans,CarSong2CommTrack.enCodeId("26|10005"));
            }
        });

        recommendItemViewBinder.setItemCallback(new TrackItemViewBinder.ItemCallback() {
            @Override
            public void onItemCallback(CommTrackBean item) {
                playMusic(item,recommendBeans,CarSong2CommTrack.enCodeId("7277724029|10014"));
            }
        });

        // Turns off nested scrolling on each grid, leaving scrolling to any nested-scrolling
        // parent.
        recyclerfavorite.setNestedScrollingEnabled(false);
        recyclerNewSongs.setNestedScrollingEnabled(false);
        recyclerPopular.setNestedScrollingEnabled(false);
        recyclerLege.setNestedScrollingEnabled(false);
        recyclerRecommend.setNestedScrollingEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("王","QQ onResume");
        // only the favorite / fallback row is missing while the other rows are loaded
        boolean isEmpty = favoriteBeans.size() < 3 && legeBeans.size() < 3
                && newSongsBeans.size() >= 3 && popularBeans.size() >= 3 && recommendBeans.size() >= 3;
        if (isEmpty)
            getDatas();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.multimedia_frag_qqmian;
    }

    /**
     * getDatas clears these and the reply callbacks replace them with newly parsed lists;
     * onLazyDataLoad and onResume read their sizes to decide whether to refetch.
     */
    List<CommTrackBean> favoriteBeans = new ArrayList<CommTrackBean>();
    List<CommTrackBean> newSongsBeans = new ArrayList<CommTrackBean>();
    List<CommTrackBean> popularBeans = new ArrayList<CommTrackBean>();
    List<CommTrackBean> legeBeans = new ArrayList<CommTrackBean>();
    List<CommTrackBean> recommendBeans = new ArrayList<CommTrackBean>();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops later refresh events from calling getDatas once the fragment is
        // destroyed.
        if (mSubscribe != null && !mSubscribe.isDisposed()) {
            mSubscribe.dispose();
        }
    }

    public void getDatas() {
        // The counter and lists are reset before any request, so size checks report the rows as
        // empty until replies arrive.
        updateUItime = 0;
        favoriteBeans.clear();
        newSongsBeans.clear();
        popularBeans.clear();
        legeBeans.clear();
        recommendBeans.clear();
        // Favorites request; its reply decides whether the lege list is requested as well.
        XiMaPlayManager.getInstance(mActivity.getApplicationContext()).qqMusicManager.getUserSongList("201|1", 101, "QQ", 0,
                new QQMusicManager.ResponseCallBack() {
                    @Override
                    public void CallBack(HashMap<String, Object> hashMap) {
                        // Only a reply whose code reads "0" counts as success; a missing or other
                        // code falls to the lege request in the outer else.
                        if (hashMap.get("code") != null && hashMap.get("code").toString().equals("0")) {
                            if (hashMap.get("albumListString") != null) {
                                String s = hashMap.get("albumListString").toString();
                                // Here two characters are enough, so a reply of "[]" is parsed; it
                                // yields no usable tracks and leads to the lege request.
                                if (s.length() >= 2) {
                                    // A reply equal to QQMusicManager.currentSongListString is
                                    // skipped, leaving the list empty after the clear above while
                                    // the adapter keeps its previous items.
                                    if (!QQMusicManager.currentSongListString.equals(s)) {
                                        JsonArray jsonArray = new JsonParser().parse(s).getAsJsonArray();
                                        favoriteBeans = CarSong2CommTrack.getCommTrackBeanFromQQJsonArray(jsonArray);
                                        if (favoriteBeans != null && favoriteBeans.size() >= 3) {
                                            // Only the first three go to the grid, while
                                            // favoriteBeans keeps every parsed track for
                                            // playMusic.
                                            final List<CommTrackBean> favorites = new ArrayList<CommTrackBean>(favoriteBeans.subList(0,3));
                                            // Skips the UI post when the activity or the bound
                                            // grid is not available.
                                            if (mActivity != null && recyclerfavorite != null)
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The first 3 favorites were copied above, so a
                                                    // later clear of the field list does not affect
                                                    // them. This shows the favorite row and hides lege.
                                                    updateUI(llmyfavorite,llmyLege,favorites,favoriteAdapter);
                                                }
                                            });
                                        }else {
                                            // Fewer than three favorites (or none parsed) brings
                                            // in the lege list instead, shown in place of the
                                            // favorite row.
                                            XiMaPlayManager.getInstance(mActivity.getApplicationContext()).qqMusicManager.getNormalSongList("26|10005", 102, "QQ",
                                                    0, new QQMusicManager.ResponseCallBack() {
                                                        @Override
                                                        public void CallBack(HashMap<String, Object> hashMap) {
                                                            if (hashMap.get("code") != null && hashMap.get("code").toString().equals("0")) {
                                                                if (hashMap.get("albumListString") != null) {
                                                                    String s = hashMap.get("albumListString").toString();
                                                                    // Unlike the favorites reply, these requests need a
                                                                    // string of at least three characters before
                                                                    // parsing.
                                                                    if (s.length() >= 3) {
                                                                        if (!QQMusicManager.currentSongListString.equals(s)){
                                                                            JsonArray jsonArray = new JsonParser().parse(s).getAsJsonArray();
                                                                            legeBeans = CarSong2CommTrack.getCommTrackBeanFromQQJsonArray(jsonArray);
                                                                            if (mActivity != null && recyclerLege != null)
                                                                                mActivity.runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        // Shows the lege row, hides favorites and displays
                                                                                        // up to three lege tracks.
                                                                                        updateUI(llmyLege,llmyfavorite,legeBeans,legeAdapter);
                                                                                    }
                                                                                });
                                                                        }

                                                                    }
                                                                }

                                                            }
                                                        }
                                                    });
                                        }
                                    }
                                }}

                        }else
                            XiMaPlayManager.getInstance(mActivity.getApplicationContext()).qqMusicManager.getNormalSongList("26|10005", 102, "QQ",
                                    0, new QQMusicManager.ResponseCallBack() {
                                        // Same handling as the nested lege callback above, reached
                                        // when the favorites reply has no code or a non-zero code.
                                        @Override
                                        public void CallBack(HashMap<String, Object> hashMap) {
                                            if (hashMap.get("code") != null && hashMap.get("code").toString().equals("0")) {
                                                if (hashMap.get("albumListString") != null) {
                                                    String s = hashMap.get("albumListString").toString();
                                                    if (s.length() >= 3) {
                                                        if (!QQMusicManager.currentSongListString.equals(s)){
                                                            JsonArray jsonArray = new JsonParser().parse(s).getAsJsonArray();
                                                            legeBeans = CarSong2CommTrack.getCommTrackBeanFromQQJsonArray(jsonArray);
                                                            if (mActivity != null && recyclerLege != null)
                                                                mActivity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        updateUI(llmyLege,llmyfavorite,legeBeans,legeAdapter);
                                                                    }
                                                                });
                                                        }

                                                    }
                                                }

                                            }
                                        }
                                    });
                    }
                });

        // The popular, new songs and recommend requests are sent right after the favorites
        // request, without waiting for its reply.
        XiMaPlayManager.getInstance(mActivity.getApplicationContext()).qqMusicManager.getNormalSongList("4|10005", 102, "QQ",
                0, new QQMusicManager.ResponseCallBack() {
                    @Override
                    public void CallBack(HashMap<String, Object> hashMap) {
                        if (hashMap.get("code") != null && hashMap.get("code").toString().equals("0")) {
                            if (hashMap.get("albumListString") != null) {
                                String s = hashMap.get("albumListString").toString();
                                if(s.length()>=3) {
                                    if (!QQMusicManager.currentSongListString.equals(s)){
                                        JsonArray jsonArray = new JsonParser().parse(s).getAsJsonArray();
                                        popularBeans = CarSong2CommTrack.getCommTrackBeanFromQQJsonArray(jsonArray);
                                        if (mActivity != null && recyclerPopular != null)
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Null layouts leave visibility alone, since the
                                                    // popular row is never hidden by this class.
                                                    updateUI(null,null,popularBeans,popularAdapter);
                                                }
                                            });
                                    }

                                }

                            }

                        }
                    }
                });

        // New songs request, using the same id that its item callback encodes as the album name.
        XiMaPlayManager.getInstance(mActivity.getApplicationContext()).qqMusicManager.getNormalSongList("427|10005", 102, "QQ",
                0, new QQMusicManager.ResponseCallBack() {
                    @Override
                    public void CallBack(HashMap<String, Object> hashMap) {
                        if (hashMap.get("code") != null && hashMap.get("code").toString().equals("0")) {
                            if (hashMap.get("albumListString") != null) {
                                String s = hashMap.get("albumListString").toString();
                                if(s.length()>=3) {
                                    if (!QQMusicManager.currentSongListString.equals(s)){
                                        JsonArray jsonArray = new JsonParser().parse(s).getAsJsonArray();
                                        newSongsBeans = CarSong2CommTrack.getCommTrackBeanFromQQJsonArray(jsonArray);
                                        if (mActivity != null && recyclerNewSongs != null)
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Like popular, this row has no alternate container
                                                    // to toggle.
                                                    updateUI(null ,null,newSongsBeans,newSongsAdapter);
                                                }
                                            });
                                    }

                                }
                            }
                        }
                    }
                    });

        // Recommend request, passing 103 where the popular and new songs requests pass 102.
        XiMaPlayManager.getInstance(mActivity.getApplicationContext()).qqMusicManager.getNormalSongList("7277724029|10014", 103, "QQ",
                0, new QQMusicManager.ResponseCallBack() {
                    @Override
                    public void CallBack(HashMap<String, Object> hashMap) {
                        if (hashMap.get("code") != null && hashMap.get("code").toString().equals("0")) {
                            if (hashMap.get("albumListString") != null) {
                                String s = hashMap.get("albumListString").toString();
                                if(s.length()>=3) {
                                    // Logs the raw reply before it is compared and parsed.
                                    Log.d("王","返回值："+s);
                                    if (!QQMusicManager.currentSongListString.equals(s)){
                                        JsonArray jsonArray = new JsonParser().parse(s).getAsJsonArray();
                                        recommendBeans = CarSong2CommTrack.getCommTrackBeanFromQQJsonArray(jsonArray);
                                        if (mActivity != null && recyclerRecommend != null)
                                            mActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateUI(null ,null,recommendBeans,recommendAdapter);
                                                }
                                            });
                                    }

                                }
                            }
                        }
                    }
                    });
    }

    /**
     * Hands the tapped item plus its whole row list to setCurrentTracks, with the album label
     * built as "QQ_MUSIC|album|" + albumName, so favorites give "QQ_MUSIC|album|收藏".
     */
    public void playMusic(CommTrackBean item,List<CommTrackBean> CommTrackBeans,String albumName) {
        XiMaPlayManager.getInstance(mActivity.getApplicationContext()).setCurrentTracks(
                CommTrackBeans, item,
                "音乐", "QQ",
                "QQ_MUSIC|album|"+albumName,
                "TOUCH_TYPE_TOUCH_SCREEN");
        // Sets the static current track only when none is set yet, so an existing value is kept
        // here.
        if (XiMaPlayManager.currentCommTrackBean == null) {
            XiMaPlayManager.currentCommTrackBean = item;
        }
    }

    private class HandlerUI extends Handler{

        private HandlerUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Copies the list before taking the sublist, so the adapter's items are a view of that copy
     * rather than of the field list that getDatas later clears; 5 tracks show items 0 to 2, and 2
     * tracks show both.
     */
    void updateUI(LinearLayout linearLayout,LinearLayout llhide,List<CommTrackBean> commTrackBeans,MultiTypeAdapter adapter){

        updateUItime ++;
        Log.d("王","updateUItime:"+updateUItime);
        if (linearLayout!=null) linearLayout.setVisibility(View.VISIBLE);
        if (llhide!=null) llhide.setVisibility(View.GONE);

        List<CommTrackBean> songInfoBeanList1 = new ArrayList<CommTrackBean>();
        songInfoBeanList1.addAll(commTrackBeans);
        adapter.setItems(songInfoBeanList1.subList(0, Math.min(3, songInfoBeanList1.size())));
        adapter.notifyDataSetChanged();
        // The fourth call matches a full load of four visible rows, at which point page 1 is
        // re-measured if it is the page shown.
        if (updateUItime == 4 && viewPagerFixed != null && viewPagerFixed.getCurrentItem() == 1)
            viewPagerFixed.measurePositionFragment(1);
    }
}
