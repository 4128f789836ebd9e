/*
 * Shows the play manager's current track list in a full-height bottom sheet and keeps each row's
 * play flag in step with playback. getHistory copies the tracks into historyCommTrackBean, which
 * the adapter shows directly, so every change is a flag edit on that list plus an adapter notify.
 * Row taps are pushed into the play subject. Player events arrive from XiMaPlayManager's integer
 * stream and either clear flags directly or push the current bean into the update subject. Both
 * subjects are throttled to 250 ms and observed on the main thread, and all three subscriptions
 * are made in onStart and tied to the lifecycle.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musicplayer;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseFullBottomSheetFragment;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.service.ControlValues;
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager;
import com.draroren.ag35.remotekey.multimedia.ui.dialog.OnlySureDialog;
import com.draroren.ag35.remotekey.multimedia.utils.LogUtil;
import com.draroren.ag35.remotekey.multimedia.widget.RecycleViewDivider;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.MultiTypeAdapter;

public class HistoryFragment extends BaseFullBottomSheetFragment{
    private MultiTypeAdapter adapter;
    RecyclerView recyclerMusic;
    CoordinatorLayout fragLay;
    XiMaPlayManager xiMaPlayManager;
    /**
     * Fed by row taps in doplay. It is created once in onStart and kept across restarts, so later
     * subscriptions reuse the same subject.
     */
    PublishSubject<CommTrackBean> commTrackBeanRefreshSubjectForPlay;
    /**
     * Fed by player events that carry the current bean; its observer re-marks the row whose id
     * matches.
     */
    PublishSubject<CommTrackBean> commTrackBeanRefreshSubjectForUpdate;
    OnlySureDialog mDialog;
    private String mParam1;
    /**
     * Set false after a tap starts a track through setCurrentTracks, so update events stop
     * re-marking rows until MUSIC_ACTION_CONTINUE_PLAY sets it back to true.
     */
    boolean canRefreshListStatus = true;
    /**
     * The same list instance is handed to the adapter, so edits here show once a notify call
     * follows; it is also passed whole to setCurrentTracks.
     */
    List<CommTrackBean> historyCommTrackBean = new ArrayList<>();
    /**
     * True after a finger lift, or when the list was away from its top as scrolling last settled;
     * while false, a scroll toward the top turns nested scrolling off.
     */
    boolean ifcandowm = false;

    public HistoryFragment(){

    }

    /**
     * Stores the hint under the "hint" key in the arguments so it survives fragment re-creation;
     * onCreateView reads it back.
     */
    public static HistoryFragment newInstance(String hint) {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        args.putString("hint", hint);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mParam1 = getArguments().getString("hint");
        }
        View view = inflater.inflate(R.layout.multimedia_frag_buttemsheet_list,container,false);
        recyclerMusic = view.findViewById(R.id.recyclerMusic);
        fragLay = view.findViewById(R.id.fragLay);
        setTopOffset(450);
        xiMaPlayManager = XiMaPlayManager.getInstance(mActivity.getApplicationContext());
        // getHistory has to run before initUi, because initUi hands historyCommTrackBean to the
        // adapter and no notify follows the filling.
        getHistory();
        initUi();
        return view;
    }

    public void initUi(){
        // A grid with span count 1 lays the rows out as a single column.
        final GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 1);
        recyclerMusic.setLayoutManager(layoutManager);
        recyclerMusic.addItemDecoration(new RecycleViewDivider(
                mActivity, LinearLayoutManager.VERTICAL,
                1, ContextCompat.getColor(mActivity, R.color.multimedia_recycleDecoration)));
        adapter = new MultiTypeAdapter();
        HistoryTrackListViewBinder historyTrackListViewBinder = new HistoryTrackListViewBinder();
        historyTrackListViewBinder.setPlayCallback(new HistoryTrackListViewBinder.PlayCallback() {
            @Override
            public void doplay(CommTrackBean commTrackBean) {
                LogUtil.d("王lala",commTrackBean.getType()+"|"+commTrackBean.getTrackTitle());
                // Relies on onStart having created the subject; the tap is throttled there and
                // handled in getObserverForPlay.
                commTrackBeanRefreshSubjectForPlay.onNext(commTrackBean);

            }

            @Override
            public void doShowDetial(CommTrackBean commTrackBean) {
                // Called for a row whose flag is already 1. Every row with the same id that is
                // still flagged is cleared and redrawn, and playback is paused; rows already at 0
                // are left as they are.
                for (int i=0;i<historyCommTrackBean.size();i++){
                    if (commTrackBean.getId().equals(historyCommTrackBean.get(i).getId())){
                        if(historyCommTrackBean.get(i).getIsPlay() == 1){
                            historyCommTrackBean.get(i).setIsPlay(0);
                            adapter.notifyItemChanged(i);
                            xiMaPlayManager.actionPause();
                        }
                    }
                }
            }
        });
        adapter.register(CommTrackBean.class,historyTrackListViewBinder);
        recyclerMusic.setAdapter(adapter);
        adapter.setItems(historyCommTrackBean);

        recyclerMusic.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Only settled states count. At the top, nested scrolling is turned off so the
                // drag goes to the sheet and not to the list.
                if (RecyclerView.SCROLL_STATE_IDLE == newState){
                    if (!recyclerView.canScrollVertically(-1)){//检查recyclerView是否滑动到顶部，false代表到顶了，不能再上滑了
                        recyclerMusic.setNestedScrollingEnabled(false);
                        ifcandowm = false;
                    }else {//上滑还可以
                        ifcandowm = true;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // A negative dy means the content moves toward its top.
                if (dy<0 && !ifcandowm){//表示向下滑动 &&RecyclerView不能向上滑动
                    recyclerMusic.setNestedScrollingEnabled(false);
                }
            }
        });

        recyclerMusic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                int action = motionEvent.getAction();
                if (action== MotionEvent.ACTION_UP){
                    // Every finger lift turns nested scrolling back on. Returning false lets
                    // RecyclerView still handle the touch itself.
                    recyclerMusic.setNestedScrollingEnabled(true);
                    ifcandowm = true;
                }
                return false;
            }
        });

        mDialog = new OnlySureDialog(mActivity);
        // Confirming the notice closes the host activity, not only the dialog.
        mDialog.setCallBackListen(new OnlySureDialog.OnCallResult() {
            @Override
            public void onSure() {
                mDialog.dismiss();
                mActivity.finish();
            }
        });

    }

    public void getHistory(){
            CommTrackBean nowBean = XiMaPlayManager.currentCommTrackBean;
            // Does nothing if there is no current bean, which leaves the list empty. Otherwise it
            // appends the manager's tracks and sets 1 on each row whose id equals the current
            // bean's while getCurrentBeanPlaying is 1, and 0 on the rest. For example, ids A, B, C
            // with B current and playing give 0, 1, 0, and with B paused they give 0, 0, 0.
            if (nowBean != null) {
                historyCommTrackBean.addAll(xiMaPlayManager.getCurrentTracks());
                for (int i = 0; i < historyCommTrackBean.size(); i++) {
                    Log.d("QQM测试", "id:" + nowBean.getId() + "TrackBean:" + historyCommTrackBean.get(i).getId());
                    if (historyCommTrackBean.get(i).getId().equals(nowBean.getId()) && xiMaPlayManager.getCurrentBeanPlaying() == 1) {
                        historyCommTrackBean.get(i).setIsPlay(1);
                    } else {
                        historyCommTrackBean.get(i).setIsPlay(0);
                    }
                }
            }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subjects are set up before the player stream is subscribed, so an event that pushes
        // into the update subject finds it already created.
        setCommTrackBeanRefreshSubject();
        setCommTrackBeanRefreshSubjectForUpdate();
        // AutoDispose bound in onStart ends this subscription at the matching onStop, so each
        // restart subscribes anew without stacking observers.
        XiMaPlayManager.getcommTrackBeanPublishSubject().observeOn(AndroidSchedulers.mainThread())
                .as((AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))))
                .subscribe(getObserver());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private Observer<Integer> getObserver() {
        Observer<Integer> integerObserver = new Observer<Integer>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Integer integer) {
                // Java needs distinct constant case labels, so the ControlValues and
                // XiMaPlayManager codes handled here never share a value.
                switch (integer) {
                    case ControlValues.MUSIC_ACTION_PAUSE:
                        for (int i = 0; i < historyCommTrackBean.size(); i++) {
                            historyCommTrackBean.get(i).setIsPlay(0);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case ControlValues.MUSIC_ACTION_STOP:
                        for (int i = 0; i < historyCommTrackBean.size(); i++) {
                            historyCommTrackBean.get(i).setIsPlay(0);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    // Only rows still flagged 1 are cleared and redrawn, and only while the
                    // manager reports nothing playing.
                    case ControlValues.ERROR:
                        if(xiMaPlayManager.getCurrentBeanPlaying() == 0){
                            for (int i = 0; i < historyCommTrackBean.size(); i++) {
                                LogUtil.d("王His", historyCommTrackBean.get(i).getIsPlay()+"ss");
                                if (historyCommTrackBean.get(i).getIsPlay() == 1) {
                                    historyCommTrackBean.get(i).setIsPlay(0);
                                    adapter.notifyItemChanged(i);
                                }
                            }
                        }
                        break;
                    // When a bean exists but nothing plays, the flags are cleared with no notify.
                    // The push that follows into the update subject then re-marks the current id
                    // and redraws the whole list, unless canRefreshListStatus is false.
                    case ControlValues.PLAY_PROGRESS:
                        if (XiMaPlayManager.currentCommTrackBean != null && XiMaPlayManager.getPlayStatus() == XiMaPlayManager.NotPlaying){
                            for (int i = 0; i < historyCommTrackBean.size(); i++) {
                                historyCommTrackBean.get(i).setIsPlay(0);
                            }
                        }
                        if (XiMaPlayManager.currentCommTrackBean != null) {
                            commTrackBeanRefreshSubjectForUpdate.onNext(XiMaPlayManager.currentCommTrackBean);
                        }
                        break;
                    case ControlValues.MUSIC_ACTION_CONTINUE_PLAY:
                        // Lifts the block set by a touch-started track, so update events re-mark
                        // rows again.
                        canRefreshListStatus = true;
                        if (XiMaPlayManager.currentCommTrackBean != null) {
                            commTrackBeanRefreshSubjectForUpdate.onNext(XiMaPlayManager.currentCommTrackBean);
                        }
                        break;
                    case XiMaPlayManager.CarIsPlaying:
                        if (XiMaPlayManager.currentCommTrackBean != null) {
                            commTrackBeanRefreshSubjectForUpdate.onNext(XiMaPlayManager.currentCommTrackBean);
                        }
                        break;
                    case XiMaPlayManager.NotPlaying:
                        for (int i = 0; i < historyCommTrackBean.size(); i++) {
                            historyCommTrackBean.get(i).setIsPlay(0);
                        }
                        adapter.notifyDataSetChanged();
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

        return integerObserver;
    }

    public void setCommTrackBeanRefreshSubject(){
        if (commTrackBeanRefreshSubjectForPlay == null){
            commTrackBeanRefreshSubjectForPlay = PublishSubject.create();
        }
        // throttleLast keeps only the newest bean in each 250 ms window, so quick taps on A then B
        // start only B. Its timer runs off the main thread, which is why observeOn comes before
        // any adapter access.
        commTrackBeanRefreshSubjectForPlay.throttleLast(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as((AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))))
                .subscribe(getObserverForPlay());
    }

    private Observer<CommTrackBean> getObserverForPlay() {
        Observer<CommTrackBean> commTrackBeanObserver = new Observer<CommTrackBean>() {
            @Override
            public void onSubscribe(Disposable d)
            {

            }
            @Override
            public void onNext(CommTrackBean integer) {
                // Every row and every tapped bean need a non-null id and source, because equals is
                // called on them.
                // A non-QQ track with no web url is refused while connection status is 1.
                // The return comes before the loop, so every row keeps its flag.
                if (XiMaPlayManager.getDeviceConnectionStatus()== 1 && !integer.getSource().equals("QQ")&&(integer.getTackWebUrl()==null||integer.getTackWebUrl().equals(""))){
                    mDialog.show();
                    mDialog.setTvMsg("该专辑为付费节目，请在手机端欣赏");
                    return;
                }
                // The tapped row is marked and played, and any other row flagged 1 is cleared;
                // each changed row is redrawn on its own.
                for (int i=0;i<historyCommTrackBean.size();i++){
                    if (integer.getId().equals(historyCommTrackBean.get(i).getId())){
                        if(!integer.getSource().equals("QQ")){
                            LogUtil.d("王",historyCommTrackBean.get(i).getType()+"f"+historyCommTrackBean.get(i).getSource());
                            historyCommTrackBean.get(i).setIsPlay(1);
                            adapter.notifyItemChanged(i);
                            // Plays the list row and not the tapped bean, using the tapped bean's
                            // type and source.
                            xiMaPlayManager.playTrack(historyCommTrackBean.get(i),integer.getType(),integer.getSource(),XiMaPlayManager.paranentId);
                        }else {
                            historyCommTrackBean.get(i).setIsPlay(1);
                            adapter.notifyItemChanged(i);
                            Log.d("王", "paranentId:" + XiMaPlayManager.paranentId);
                            // Hands the whole list and the tapped bean to the manager, then blocks
                            // update-driven re-marking so this row keeps its flag.
                            XiMaPlayManager.getInstance(mActivity).setCurrentTracks(historyCommTrackBean,integer,"音乐","QQ",XiMaPlayManager.paranentId, "TOUCH_TYPE_TOUCH_SCREEN");
                            canRefreshListStatus = false;
                        }
                    }else{
                        if (historyCommTrackBean.get(i).getIsPlay() == 1) {
                            historyCommTrackBean.get(i).setIsPlay(0);
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        return commTrackBeanObserver;
    }

    public void setCommTrackBeanRefreshSubjectForUpdate(){
        if (commTrackBeanRefreshSubjectForUpdate == null){
            commTrackBeanRefreshSubjectForUpdate = PublishSubject.create();
        }
        // Throttled and moved to the main thread in the same way as the play subject, so a burst
        // of progress events causes at most one redraw every 250 ms.
        commTrackBeanRefreshSubjectForUpdate.throttleLast(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .as((AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))))
                .subscribe(getObserverForUpdate());
    }

    private Observer<CommTrackBean> getObserverForUpdate() {
        Observer<CommTrackBean> commTrackBeanObserver = new Observer<CommTrackBean>() {
            @Override
            public void onSubscribe(Disposable d)
            {

            }
            @Override
            public void onNext(CommTrackBean integer) {
                // Skipped while canRefreshListStatus is false. Otherwise exactly the rows matching
                // the bean's id become 1 and every other row becomes 0, then the whole list
                // redraws.
                if (canRefreshListStatus){
                    for (int i=0;i<historyCommTrackBean.size();i++){
                        if (historyCommTrackBean.get(i).getId().equals(integer.getId())){
                            historyCommTrackBean.get(i).setIsPlay(1);
                        }else{
                            historyCommTrackBean.get(i).setIsPlay(0);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };

        return commTrackBeanObserver;
    }
}
