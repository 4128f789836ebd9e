/*
 * Lists one category of a user's play history, either music or radio, and starts playback from a
 * tapped entry. loaddata queries the database on a background thread and posts the list to
 * HandlerUI on the main looper. HandlerUI refills alltestData, shows it or an empty tip, and turns
 * pulling back on. The adapter shows either the one-row tips list or the track list. A loading tip
 * appears on lazy load, and the list reloads on each resume and on both pull gestures. A tap goes
 * through the item binder's callback to XiMaPlayManager and then opens the player. If the device
 * connection status is 1, a dialog appears instead, and pressing its confirm button closes the
 * host activity.
 */
package com.draroren.ag35.remotekey.multimedia.ui.myhistory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseFragment;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.bean.ListTipBean;
import com.draroren.ag35.remotekey.multimedia.greendao.db.CommTrackDaoOpe;
import com.draroren.ag35.remotekey.multimedia.service.ControlValues;
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager;
import com.draroren.ag35.remotekey.multimedia.ui.MusicCommTipBinder;
import com.draroren.ag35.remotekey.multimedia.ui.dialog.OnlySureDialog;
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3;
import com.draroren.ag35.remotekey.multimedia.utils.LogUtil;
import com.draroren.carassist.bt.common.user.UserManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 歌曲播放列表（包括音乐，电台）
 */
public class PlayMusicHistoryFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back in initView.
     */
    private static final String HINT = "hint";
    private static final String TAGID = "categoryId";

    /**
     * Set from HINT; here it only appears in log output.
     */
    private String mParam1;
    /**
     * Set from TAGID; this is the type passed to the history query and to setCurrentTracks.
     */
    private String mParam2;

    /**
     * Last value passed to setUserVisibleHint; it is only logged.
     */
    boolean isVisibleToUser;
    RecyclerView recyclerMusic;
    /**
     * Holds the current query result. The adapter shows it when it is non-empty, and
     * setCurrentTracks receives it as the play list.
     */
    List<CommTrackBean> alltestData = new ArrayList<>();
    /**
     * Holds a single status row, either loading (1) or empty (3), which the adapter shows in place
     * of tracks.
     */
    ArrayList<ListTipBean> tips = new ArrayList<>();
    private MultiTypeAdapter adapter;
    SmartRefreshLayout refreshLay;
    /**
     * Most recent current track from XiMaPlayManager, refreshed in onStart and on continue-play
     * events.
     */
    CommTrackBean commTrackBean;
    XiMaPlayManager xiMaPlayManager;

    /**
     * 收到弹框
     */
    OnlySureDialog mDialog;

    /**
     * Stores both values as fragment arguments, so they are available again when the framework
     * recreates the fragment.
     */
    public static PlayMusicHistoryFragment newInstance(String hint, String categoryId) {
        PlayMusicHistoryFragment fragment = new PlayMusicHistoryFragment();
        Bundle args = new Bundle();
        args.putString(HINT, hint);
        args.putString(TAGID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        recyclerMusic = view.findViewById(R.id.recyclerMusic);
        refreshLay = (SmartRefreshLayout) view.findViewById(R.id.refreshLay);
        // Without arguments both params stay null, and the query then runs with a null type.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(HINT);
            mParam2 = getArguments().getString(TAGID);
        }
        xiMaPlayManager = XiMaPlayManager.getInstance(mActivity.getApplicationContext());
        mDialog = new OnlySureDialog(mActivity);
        // Confirming the dialog also finishes the host activity, not just this page.
        mDialog.setCallBackListen(new OnlySureDialog.OnCallResult() {
            @Override
            public void onSure() {
                mDialog.dismiss();
                mActivity.finish();
            }
        });

        //音乐和电台类型
        GridLayoutManager manager = new GridLayoutManager(mActivity, 2);
        // The grid has 2 columns and every item spans 2, so each row holds exactly one item.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // every item takes the full row
                return 2;
            }
        });
        recyclerMusic.setLayoutManager(manager);
        adapter = new MultiTypeAdapter();
        // Half the display width in pixels minus 125; for example, a 1080-pixel display gives 540
        // - 125 = 415. The value goes to the binder's row holders.
        int with = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2 - 125;
        PlayMusicHistoryItemViewBinder playTrackItemViewBinder = new PlayMusicHistoryItemViewBinder(with);
        playTrackItemViewBinder.setPlayCallback(new PlayMusicHistoryItemViewBinder.PlayCallback() {
            @Override
            public void doplay(CommTrackBean bean) {
                //车机状态 1 为车机模式，不能播放
                if (XiMaPlayManager.getDeviceConnectionStatus() == 1) {
                    mDialog.show();
                    mDialog.setTvMsg("车机历史功能尚未开放");
                    return;
                }
                Intent intent = new Intent(mActivity, MusicPlayerActivity3.class);
                // Any type other than the music literal is treated as radio history; getType()
                // must not be null here.
                if (bean.getType().equals("音乐")) {
                    // Passes the whole loaded list along with the tapped bean, so the player gets
                    // the full history as its queue.
                    xiMaPlayManager.setCurrentTracks(alltestData, bean, mParam2, "历史", "音乐历史");
                } else {
                    xiMaPlayManager.setCurrentTracks(alltestData, bean, mParam2, "历史", "电台历史");
                }
                intent.putExtra("item", bean);
                mActivity.startActivity(intent);
            }

            @Override
            public void doShowDetial(CommTrackBean bean) {

            }
        });
        // The adapter picks a binder by item class, which lets the same adapter show either track
        // rows or tip rows.
        adapter.register(CommTrackBean.class, playTrackItemViewBinder);
        adapter.register(ListTipBean.class, new MusicCommTipBinder());
        recyclerMusic.setAdapter(adapter);

        // Starts with an empty list; nothing appears until lazy load shows the loading tip.
        adapter.setItems(alltestData);
        setrefreshLay(true, false);
        LogUtil.d("Alex", isVisibleToUser + mParam1);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.multimedia_frag_musicplay_list;
    }

    @Override
    protected void onLazyDataLoad() {
        super.onLazyDataLoad();
        // Shows the loading row while the query runs.
        changeTipbean(new ListTipBean(1));
        // Both pulls stay off until HandlerUI turns them back on when the result arrives.
        setrefreshLay(false, false);
        loaddata();
    }

    /**
     * Runs the history query for the current user and mParam2 off the main thread. It then posts
     * the result, so HandlerUI updates the list and does all view work on the main looper. It is called from lazy
     * load, onResume and both pull gestures.
     */
    public void loaddata() {

        new Thread() {
            public void run() {
                // Needs a logged-in user, since the uuid is read without a check.
                List<CommTrackBean> result = CommTrackDaoOpe.queryAllByUserIdAndType(mActivity, UserManager.INSTANCE.getUser().getUuid(), mParam2);
                // Binds a new handler to the main looper, so handleMessage runs on the UI thread
                // even though it is created here.
                handlerUI = new HandlerUI(Looper.getMainLooper());
                // what is 0 and obj carries the result list; handleMessage reads only obj.
                Message msg = handlerUI.obtainMessage(0, result);
                handlerUI.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Alex", "onResume");
        // Reloads whenever the page resumes, for example on return from the player, so the list
        // matches the database.
        loaddata();
    }

    private HandlerUI handlerUI;

    private class HandlerUI extends Handler {

        private HandlerUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The query can finish after the activity is gone or before the view exists; updating
            // views then is skipped.
            if (mActivity == null || mActivity.isDestroyed() || refreshLay == null) {
                return;
            }

            // Refills the existing list instead of replacing it, so the adapter and the play
            // callback keep the same list object.
            alltestData.clear();
            // The query must return a non-null list; an empty one leads to the empty tip in
            // showData.
            alltestData.addAll((List<CommTrackBean>) msg.obj);
            showData();
            // Turns both pulls back on now that loading is done.
            setrefreshLay(true, true);
            refreshLay.finishRefresh();
            // Each load returns the full history, so there is never a next page and load-more ends
            // at once.
            refreshLay.setNoMoreData(true);
            refreshLay.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Replaces the adapter contents with a single ListTipBean(1) row.
     */
    public void changeTipbean(ListTipBean tipbean) {
        tips.clear();
        ListTipBean tipbean1 = new ListTipBean(1);
        tips.add(tipbean1);
        adapter.setItems(tips);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows tip row 3 when there is no history, otherwise the track list.
     */
    public void showData() {
        if (alltestData == null || alltestData.size() == 0) {
            tips.clear();
            ListTipBean tipbean1 = new ListTipBean(3);
            tips.add(tipbean1);
            adapter.setItems(tips);
        } else {
            adapter.setItems(alltestData);
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Each call sets the enabled flags and installs a new listener in place of the previous one.
     */
    public void setrefreshLay(boolean haveHeader, boolean haveFooter) {
        if (refreshLay != null) {
            refreshLay.setEnableRefresh(haveHeader);
            refreshLay.setEnableLoadMore(haveFooter);
            refreshLay.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshlayout) {
                    // There is no paging, so load-more simply repeats the full query.
                    loaddata();
                }

                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    // Clears the list before reloading, so stale rows are not shown during the
                    // query.
                    alltestData.clear();
                    adapter.notifyDataSetChanged();
                    loaddata();
                }
            });
        }

    }

    /**
     * 与Viewpager结合使用时初始化不会执行，需要重写
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        LogUtil.d("Alex", isVisibleToUser + mParam1);
    }


    @Override
    public void onStart() {
        super.onStart();
        // AutoDispose ends this subscription at the matching lifecycle event (stop for a
        // subscription made in onStart), so subscribing on each start does not stack observers.
        XiMaPlayManager.getcommTrackBeanPublishSubject().observeOn(AndroidSchedulers.mainThread()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(getObserver());
        // Takes the current track right away, because the subject only reports later changes.
        commTrackBean = XiMaPlayManager.currentCommTrackBean;
    }

    private Observer<Integer> getObserver() {
        return new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Integer integer) {
                // Only continue-play events refresh the current track; all other values are
                // ignored.
                switch (integer) {
                    case ControlValues.MUSIC_ACTION_CONTINUE_PLAY:
                        commTrackBean = XiMaPlayManager.currentCommTrackBean;
                        break;
                    default:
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

}
