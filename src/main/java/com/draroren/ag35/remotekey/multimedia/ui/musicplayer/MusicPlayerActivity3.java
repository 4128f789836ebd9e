/*
 * Runs a full-screen player screen for the shared XiMaPlayManager singleton. onCreate binds the
 * views, restores progress and the cycle-mode icon, and draws the track passed in the "item"
 * extra, then subscribes to the manager's Integer event subject. Each event re-reads the manager's
 * current track and static fields such as Progress, RestTime and MUSIC_CURRENT_MODE, and refreshes
 * the title, cover, blurred background, buttons and seek bar through helpers like setImage,
 * setPlayMode and setCannextAndCanPre. Button clicks call back into the manager. Collect state is
 * read and changed through the manager's QQMusicManager and kept in collectresourceId. A receiver
 * registered in onCreate and removed in onDestroy closes the screen on a quit broadcast.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musicplayer;

import androidx.constraintlayout.widget.ConstraintLayout;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseActivity;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.greendao.db.CommTrackDaoOpe;
import com.draroren.ag35.remotekey.multimedia.service.MultimediaFTPutil;
import com.draroren.ag35.remotekey.multimedia.service.ControlValues;
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager;
import com.draroren.ag35.remotekey.multimedia.ui.dialog.OnlySureDialog;
import com.draroren.ag35.remotekey.multimedia.utils.LogUtil;
import com.draroren.carassist.bt.common.util.ActivityTracker;
import com.draroren.ag35.remotekey.multimedia.utils.StatusBarUtil;
import com.draroren.ag35.remotekey.qq.QQMusicManager;
import com.draroren.carassist.bt.common.user.UserManager;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/***
 * 播放界面
 */
public class MusicPlayerActivity3 extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MusicPlayerActivity";

    ImageView ivXimalogo, multimediaImageview3;
    TextView baseTitle, tvCurrentPlayTime, tvSoundRestTime;
    ImageView ivCollect, ivCirculWay, ivPre, ivStartOrStop, ivNext;
    ImageView sivCaver;
    SeekBar seekbar;
    ImageView ivBack, ivCurrenList;
    ConstraintLayout controlLay, voiceLay;

    /**
     * Set to false while the user drags the seek bar, so PLAY_PROGRESS events do not move the
     * thumb under the finger. It is set back to true when the drag ends.
     */
    boolean mUpdateProgress = true;
    /**
     * Holds the drawable the collect button shows, and also serves as collect state: the click
     * handler collects while it equals multimedia_collect and un-collects otherwise.
     */
    int collectresourceId = R.drawable.multimedia_collect;
    FrameLayout multimediaFramelayout;
    boolean isfrombar;
    Context mContext;
    //用作返回首页消失Activity
    private OnlySureDialog mDialog;
    CloseReceiver recevier;
    IntentFilter intentFilter;
    /**
     * The track handed over in the "item" extra. It stays fixed for the life of the screen and
     * decides several cover, title and cycle-button rules, while the manager's
     * currentCommTrackBean follows playback.
     */
    CommTrackBean commTrackBeanFromLastpage;
    XiMaPlayManager xiMaPlayManager;

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
        // Runs after the base class setup so its status-bar settings apply last. The top padding
        // added in onCreate keeps content clear of the translucent bar.
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multimedia_activity_music_player);
        baseTitle = (TextView) findViewById(R.id.base_title);
        ivCollect = (ImageView) findViewById(R.id.ivCollect);
        multimediaFramelayout = (FrameLayout) findViewById(R.id.multimedia_framelayout);
        multimediaImageview3 = (ImageView) findViewById(R.id.multimedia_imageview3);
        sivCaver = (ImageView) findViewById(R.id.sivCaver);
        ivCirculWay = (ImageView) findViewById(R.id.ivCirculWay);
        ivPre = (ImageView) findViewById(R.id.ivPre);
        ivStartOrStop = (ImageView) findViewById(R.id.ivStartOrStop);
        ivNext = (ImageView) findViewById(R.id.ivNext);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        tvCurrentPlayTime = (TextView) findViewById(R.id.tvCurrentPlayTime);
        tvSoundRestTime = (TextView) findViewById(R.id.tvSoundRestTime);
        ivXimalogo = (ImageView) findViewById(R.id.ivXimalogo);

        findViewById(R.id.ivBack).setOnClickListener(this);
        ivCollect.setOnClickListener(this);
        ivCirculWay.setOnClickListener(this);
        ivPre.setOnClickListener(this);
        ivStartOrStop.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        findViewById(R.id.ivCurrenList).setOnClickListener(this);
        baseTitle.setOnClickListener(this);   /**注册点击事件**/

        // Every method here reads this shared instance and its public fields, so the screen works
        // only with the state this singleton holds.
        xiMaPlayManager = XiMaPlayManager.getInstance(getApplicationContext());/**获取播放Sdk的单例**/

        // Uses the static progress the manager already holds, so the bar does not start at zero
        // while it waits for the first PLAY_PROGRESS event.
        seekbar.setProgress(XiMaPlayManager.Progress);//设置默认进度避免更新不够快

        //此处为观察者模式的订阅方法，通过RxJava为回调绑定回调函数，利用了rxjava的相关传递特性。
        xiMaPlayManagerObserver = getObserver();
        // Events go to the main thread so the observer can touch views. AutoDispose ties the
        // subscription to this activity's lifecycle; subscribed in onCreate, it is disposed at the
        // matching onDestroy, so no event reaches destroyed views.
        XiMaPlayManager.getcommTrackBeanPublishSubject()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(xiMaPlayManagerObserver);


        // When getCurrentBeanPlaying() returns 1, setTrackisPlayingImage shows multimedia_stop and
        // a click on the button pauses.
        if (xiMaPlayManager.getCurrentBeanPlaying() == 1)
            setTrackisPlayingImage();

        Intent intent = getIntent();
        if (intent != null) {
            isfrombar = intent.getBooleanExtra("isfrombar", false);
            // May be null when the intent has no "item" extra. Every later use of
            // commTrackBeanFromLastpage checks for null first.
            commTrackBeanFromLastpage = (CommTrackBean) intent.getParcelableExtra("item");
            if (commTrackBeanFromLastpage != null)
                getcollectStatusFomQQ(commTrackBeanFromLastpage);
            // Maps the manager's static mode to an icon: 2001 gives multimedia_circul_random, 2002
            // gives multimedia_circul_way and 2003 gives multimedia_circul_onlyone. Any other
            // value keeps the layout's default icon.
            if (XiMaPlayManager.MUSIC_CURRENT_MODE == 2001) {
                ivCirculWay.setImageResource(R.drawable.multimedia_circul_random);
            } else if (XiMaPlayManager.MUSIC_CURRENT_MODE == 2002) {
                ivCirculWay.setImageResource(R.drawable.multimedia_circul_way);
            } else if (XiMaPlayManager.MUSIC_CURRENT_MODE == 2003) {
                ivCirculWay.setImageResource(R.drawable.multimedia_circul_onlyone);
            }

            if (commTrackBeanFromLastpage != null) {
                // Serialises the passed bean to JSON for a debug log only. Nothing else reads the
                // string.
                Gson gson = new Gson();
                String s = gson.toJson(commTrackBeanFromLastpage);
                Log.d("Alex", s);
                // Pads the title with one space on each side. The PLAY_PROGRESS handler compares
                // the title text with the raw track title, so the first progress event after
                // launch always sees a difference and runs its refresh block once.
                baseTitle.setText(" " + commTrackBeanFromLastpage.getTrackTitle() + " ");
                setImage(sivCaver, commTrackBeanFromLastpage.getTrackCoverUrlSmall());
                setivCollectVisible();
                // Both the type and the source strings must match exactly; any other bean skips
                // the schedule fetch and the collect-hiding step below.
                if (commTrackBeanFromLastpage.getType().equals("电台") && commTrackBeanFromLastpage.getSource().equals("喜马拉雅")) {


                    // When paranentId is "历史" and the screen was opened with isfrombar true, no
                    // schedule fetch or button change happens here.
                    if (XiMaPlayManager.paranentId.equals("历史") && isfrombar) {

                    } else {
                        // The collect button is removed from layout (GONE) unless the device
                        // connection status is 1.
                        if (XiMaPlayManager.getDeviceConnectionStatus() != 1) {
                            ivCollect.setVisibility(View.GONE);
                        }
                        LogUtil.d("Alex", commTrackBeanFromLastpage.getAlbumId());
                        // Album ids "1", "2", "3" and "radioSearch" get the grey cycle icon and a
                        // schedule request. The callback reports code 1 on success, and only then
                        // are the previous and next buttons recomputed from the manager's radio
                        // flags.
                        if (commTrackBeanFromLastpage.getAlbumId().equals("1") || commTrackBeanFromLastpage.getAlbumId().equals("2")
                                || commTrackBeanFromLastpage.getAlbumId().equals("3") || commTrackBeanFromLastpage.getAlbumId().equals("radioSearch")) {
                            ivCirculWay.setImageResource(R.drawable.multimedia_circle_hui);
                            LogUtil.d("Alex", commTrackBeanFromLastpage.getId() + "id");
                            MultimediaFTPutil multimediaFTPutil = new MultimediaFTPutil(getBaseContext());
                            multimediaFTPutil.getRadioSchedule(commTrackBeanFromLastpage, new MultimediaFTPutil.ResponseCallBack() {
                                @Override
                                public void CallBack(int code, String msg) {
                                    if (code == 1) {
                                        setCannextAndCanPre();
                                    }
                                }
                            });

                        }
                    }
                }

                // Restores the time labels and progress only when the passed track is the one
                // already loaded in the manager and its duration is positive. Otherwise the views
                // keep their layout defaults until the first progress event.
                if (xiMaPlayManager.currentCommTrackBean != null && xiMaPlayManager.currentCommTrackBean.getId().equals(commTrackBeanFromLastpage.getId())) {
                    if (xiMaPlayManager.currentCommTrackBean.getDuration() > 0) {
                        seekbar.setProgress(xiMaPlayManager.Progress);
                        tvSoundRestTime.setText(xiMaPlayManager.RestTime);
                        tvCurrentPlayTime.setText(xiMaPlayManager.CurrentPlayTime);
                    }
                }

                showvoiceLay();
                showLogo();
            }
        }


        mContext = this;
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Integer division happens before the multiply, so the title gets five sevenths of the
        // display width rounded down. For example, a width of 1080 gives 1080 / 7 = 154, and 154 *
        // 5 = 770 pixels.
        int width = wm.getDefaultDisplay().getWidth() / 7 * 5;
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.width = width;
        params2.gravity = Gravity.CENTER;
        baseTitle.setLayoutParams(params2);

        // Pushes content below the status bar by its height, because setStatusBar makes the bar
        // translucent over the image.
        multimediaFramelayout.setPadding(0, ActivityTracker.INSTANCE.getStatusBarHeight(this), 0, 0);

        setSeekBarforPlay();


        /**初始化退出到首页的广播及*/
        mDialog = new OnlySureDialog(this);
        // Confirming the dialog dismisses it and then finishes the activity. Dismissing first
        // avoids finishing with the dialog window still attached.
        mDialog.setCallBackListen(new OnlySureDialog.OnCallResult() {
            @Override
            public void onSure() {
                mDialog.dismiss();
                MusicPlayerActivity3.this.finish();
            }
        });

        recevier = new CloseReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.profile.MULTIMEDIA__QUIT.ACTION");
        // Any broadcast with this action reaches CloseReceiver, which finishes the screen.
        // onDestroy must unregister it, or the receiver leaks past the activity.
        registerReceiver(recevier, intentFilter);

        // Runs after the intent block, so it overrides setivCollectVisible: the collect button
        // stays hidden (INVISIBLE) unless the manager's current track has source "QQ". A later
        // event can show it again.
        if (xiMaPlayManager.currentCommTrackBean == null || !xiMaPlayManager.currentCommTrackBean.getSource().equals("QQ")) {
            ivCollect.setVisibility(View.INVISIBLE);
        }

    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent() calls return it. Only the manager reference
        // is fetched again here.
        this.setIntent(intent);
        xiMaPlayManager = XiMaPlayManager.getInstance(getApplicationContext());/**获取播放Sdk的单例**/
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivBack) {
            finish();
        } else if (view.getId() == R.id.ivCollect) {
            // With no current track the collect action runs half a second later; otherwise it runs
            // on the next loop pass. Both paths read currentCommTrackBean inside the runnable, at
            // run time.
            int delayMillis = 0;
            if (xiMaPlayManager.currentCommTrackBean == null) {
                delayMillis = 500;

            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The shown icon picks the action: multimedia_collect means collect (true),
                    // and any other icon means un-collect (false). Sources other than "QQ" do
                    // nothing.
                    if (collectresourceId == R.drawable.multimedia_collect) {
                        if (xiMaPlayManager.currentCommTrackBean.getSource().equals("QQ")) {
                            // When getUserCancel() returns -3 or -2, a toast asks for QQ music
                            // login and no request is sent.
                            if (xiMaPlayManager.qqMusicManager.getUserCancel() == -3 || xiMaPlayManager.qqMusicManager.getUserCancel() == -2) {
                                Toast.makeText(getBaseContext(), "该功能需要完成QQ音乐登录", Toast.LENGTH_SHORT).show();
                            } else {
                                collectQQMusic(xiMaPlayManager.currentCommTrackBean, true);
                            }

                        }
                    } else {
                        if (xiMaPlayManager.currentCommTrackBean.getSource().equals("QQ")) {
                            if (xiMaPlayManager.qqMusicManager.getUserCancel() == -3 || xiMaPlayManager.qqMusicManager.getUserCancel() == -2) {
                                Toast.makeText(getBaseContext(), "该功能需要完成QQ音乐登录", Toast.LENGTH_SHORT).show();
                            } else {
                                collectQQMusic(xiMaPlayManager.currentCommTrackBean, false);
                            }
                        }
                    }
                }
            }, delayMillis);


        } else if (view.getId() == R.id.ivCirculWay) {
            // The cycle mode switches only when there is no passed track or its type is not "电台".
            // Radio entries keep the mode, and their cycle icon is shown grey.
            if (commTrackBeanFromLastpage == null || !commTrackBeanFromLastpage.getType().equals("电台")) {
                xiMaPlayManager.setRecycleWay();//切换循环方式
            }
        } else if (view.getId() == R.id.ivPre) {
            // Resets the collect icon state before the track changes. The button image itself
            // updates when the MUSIC_ACTION_CONTINUE_PLAY event fetches the new track's status.
            collectresourceId = R.drawable.multimedia_collect;
            xiMaPlayManager.foundTheplayStepTrack(-1);
        } else if (view.getId() == R.id.ivStartOrStop) {
            if (xiMaPlayManager.getCurrentBeanPlaying() == 1) {
                xiMaPlayManager.actionPause();
            } else {
                // Shows the stop icon at once, before the manager confirms. Later events call
                // setTrackisPlayingImage and correct it from the manager's real state.
                ivStartOrStop.setImageResource(R.drawable.multimedia_stop);
                xiMaPlayManager.actionContinuePlay();
            }
        } else if (view.getId() == R.id.ivNext) {
            collectresourceId = R.drawable.multimedia_collect;
            xiMaPlayManager.foundTheplayStepTrack(1);
        } else if (view.getId() == R.id.ivCurrenList) {
            // Opens the list as a dialog fragment with the argument "hint" under the tag
            // "HistoryFragment".
            HistoryFragment hf = HistoryFragment.newInstance("hint");
            hf.show(getSupportFragmentManager(), "HistoryFragment");
        }
    }

    Observer<Integer> xiMaPlayManagerObserver; //观察者

    /**
     * Builds the observer for the manager's subject. Each Integer is an event code; each case
     * reads its data from the manager's fields, not from the event. Only onNext does work, and
     * disposal is left to AutoDispose.
     */
    private Observer<Integer> getObserver() {
        return new Observer<Integer>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(final Integer integer) {
                switch (integer) {
                    // Full refresh after a track switch: collect status, title, play icon, cover,
                    // cycle icon, previous and next buttons, collect visibility, progress panel
                    // and logo. The cover rule keeps a passed "电台"/"喜马拉雅" page's cover unless the
                    // new track is from the same album.
                    case ControlValues.MUSIC_ACTION_CONTINUE_PLAY:
                        Log.d("QQ测试", "收到切换");
                        getcollectStatusFomQQ(xiMaPlayManager.currentCommTrackBean);/**切换后重新获取图标**/
                        baseTitle.setText(xiMaPlayManager.currentCommTrackBean.getTrackTitle());
                        setTrackisPlayingImage();

                        if (commTrackBeanFromLastpage == null) {

                            setImage(sivCaver, xiMaPlayManager.currentCommTrackBean.getTrackCoverUrlSmall());

                        } else {

                            if (commTrackBeanFromLastpage.getType().equals("电台") && commTrackBeanFromLastpage.getSource().equals("喜马拉雅")) {
                                if (xiMaPlayManager.currentCommTrackBean.getType().equals("电台") && xiMaPlayManager.currentCommTrackBean.getSource().equals("喜马拉雅")) {
                                    // Same album means the current track's albumId equals either
                                    // the passed bean's id or its albumId. For example, a passed
                                    // album page with id "A9" and a current track with albumId
                                    // "A9" updates the cover.
                                    if (xiMaPlayManager.currentCommTrackBean.getAlbumId().equals(commTrackBeanFromLastpage.getId()) || xiMaPlayManager.currentCommTrackBean.getAlbumId().equals(commTrackBeanFromLastpage.getAlbumId()))//同一个专辑则更新封面
                                    {
                                        setImage(sivCaver, xiMaPlayManager.currentCommTrackBean.getTrackCoverUrlSmall());
                                    }
                                } else {
                                    setImage(sivCaver, xiMaPlayManager.currentCommTrackBean.getTrackCoverUrlSmall());
                                }
                            } else {
                                setImage(sivCaver, xiMaPlayManager.currentCommTrackBean.getTrackCoverUrlSmall());
                            }
                        }

                        setPlayMode(XiMaPlayManager.MUSIC_CURRENT_MODE);
                        setCannextAndCanPre();
                        setivCollectVisible();

                        showvoiceLay();
                        showLogo();

                        // Only tracks of type "电台" from "思必驰" are written to the history table
                        // here. updateHistoryDatabase also accepts some "喜马拉雅" radio tracks when
                        // called from elsewhere.
                        if (xiMaPlayManager.currentCommTrackBean.getType().equals("电台") && xiMaPlayManager.currentCommTrackBean.getSource().equals("思必驰"))//更新思必驰数据库
                        {
                            updateHistoryDatabase(xiMaPlayManager.currentCommTrackBean);
                        }
                        break;
                    case ControlValues.PLAY_PROGRESS://正在播放，更新进度等信息
                        // Progress events can arrive before any track is set. Returning here keeps
                        // the dereferences below from failing.
                        if (xiMaPlayManager.currentCommTrackBean == null) {
                            return;
                        }
                        // The cover is refreshed on every tick unless the current track is in the
                        // passed page's album. Repeat calls are cheap, because setImage returns
                        // early when the URL has not changed.
                        if (commTrackBeanFromLastpage == null || (!xiMaPlayManager.currentCommTrackBean.getAlbumId().equals(commTrackBeanFromLastpage.getId()) && !xiMaPlayManager.currentCommTrackBean.getAlbumId().equals(commTrackBeanFromLastpage.getAlbumId())))
                        {
                            setImage(sivCaver,xiMaPlayManager.currentCommTrackBean.getTrackCoverUrlSmall());
                        }
                        setTrackisPlayingImage();
                        tvCurrentPlayTime.setText(xiMaPlayManager.CurrentPlayTime);
                        tvSoundRestTime.setText(xiMaPlayManager.RestTime);
                        // Skipped while the user drags, so the thumb follows the finger. The time
                        // labels above still update.
                        if (mUpdateProgress) {
                            seekbar.setProgress(xiMaPlayManager.Progress);
                        }

                        // A change of title between ticks is how this handler detects a track
                        // change. It then reruns most of the switch refresh. In the same-album
                        // case the title is set only when the albums match.
                        if (!baseTitle.getText().toString().equals(xiMaPlayManager.currentCommTrackBean.getTrackTitle())) {
                            setivCollectVisible();
                            if (commTrackBeanFromLastpage != null && commTrackBeanFromLastpage.getType().equals("电台") && commTrackBeanFromLastpage.getSource().equals("喜马拉雅")) {
                                if (xiMaPlayManager.currentCommTrackBean.getAlbumId().equals(commTrackBeanFromLastpage.getId()) || xiMaPlayManager.currentCommTrackBean.getAlbumId().equals(commTrackBeanFromLastpage.getAlbumId()))//同一个专辑则更新标题和封面
                                {
                                    baseTitle.setText(xiMaPlayManager.currentCommTrackBean.getTrackTitle());
                                    setImage(sivCaver, xiMaPlayManager.currentCommTrackBean.getTrackCoverUrlSmall());
                                }
                            } else {
                                baseTitle.setText(xiMaPlayManager.currentCommTrackBean.getTrackTitle());
                                setImage(sivCaver, xiMaPlayManager.currentCommTrackBean.getTrackCoverUrlSmall());
                            }
                            setPlayMode(XiMaPlayManager.MUSIC_CURRENT_MODE);
                            setCannextAndCanPre();

                            showvoiceLay();
                            showLogo();
                        }
                        break;
                    case ControlValues.ON_BUFFER_STOP:
                        seekbar.setEnabled(true);
                        break;
                    // The seek bar is disabled while buffering and enabled again on buffer stop or
                    // buffer progress, so a seek cannot be issued mid-buffer.
                    case ControlValues.ON_BUFFER_START:
                        seekbar.setEnabled(false);
                        break;
                    case ControlValues.ON_MODE_CHANGE://更正循环和状态
                        LogUtil.d("Alex", xiMaPlayManager.MUSIC_CURRENT_MODE + "");
                        setPlayMode(XiMaPlayManager.MUSIC_CURRENT_MODE);
                        break;
                    // Both codes fall through to the same icon refresh, which reads the playing
                    // state from the manager.
                    case ControlValues.MUSIC_ACTION_STOP://开始准备
                    case ControlValues.MUSIC_ACTION_PAUSE://开始播放了设置ui
                        setTrackisPlayingImage();
                        break;
                    case ControlValues.ON_BUFFER_PROGRESS://缓冲进度
                        seekbar.setSecondaryProgress(XiMaPlayManager.BufferProgress);
                        seekbar.setEnabled(true);
                        break;
                    // Both player-state codes reload the title, play icon, cover and cycle icon
                    // from currentCommTrackBean without a null check, so the manager must have a
                    // current track when it sends them.
                    case XiMaPlayManager.NotPlaying:// 列表播放状态改变  // 播放单曲
                        baseTitle.setText(xiMaPlayManager.currentCommTrackBean.getTrackTitle());
                        setTrackisPlayingImage();
                        setImage(sivCaver, xiMaPlayManager.currentCommTrackBean.getTrackCoverUrlSmall());
                        setPlayMode(XiMaPlayManager.MUSIC_CURRENT_MODE);
                        break;
                    case XiMaPlayManager.CarIsPlaying:
                        baseTitle.setText(xiMaPlayManager.currentCommTrackBean.getTrackTitle());
                        setTrackisPlayingImage();
                        setImage(sivCaver, xiMaPlayManager.currentCommTrackBean.getTrackCoverUrlSmall());
                        setPlayMode(XiMaPlayManager.MUSIC_CURRENT_MODE);
                        getcollectStatusFomQQ(xiMaPlayManager.currentCommTrackBean);

                        showvoiceLay();
                        break;
                    case ControlValues.ERROR:// 播放出错，提示错误信息
                        ivStartOrStop.setImageResource(R.drawable.multimedia_start);
                        String errorMsg = xiMaPlayManager.Error;
                        // Only messages that contain this exact player-status text are split on
                        // "|". With three or more parts, the third part (index 2) is put into the
                        // toast; with fewer, a generic network-failure toast is shown.
                        if (errorMsg.contains("Player Status Exception, what = 8, extra = -1004")) {
                            String[] msg = errorMsg.split("\\|");
                            if (msg.length >= 3) {
                                Toast.makeText(mContext, "当前曲目" + msg[2] + "无法播放，为您播放上/下一首歌", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(mContext, "网络获取歌曲失败，请重试或调整网络再试", Toast.LENGTH_LONG).show();
                            }
                        } else if (!"".equals(errorMsg)) {
                            Toast.makeText(MusicPlayerActivity3.this, errorMsg, Toast.LENGTH_LONG).show();
                        }
                        break;
                    // Sent when collect status may have changed elsewhere. It re-fetches the
                    // status for the current track.
                    case XiMaPlayManager.RefreshForCollect:
                        getcollectStatusFomQQ(xiMaPlayManager.currentCommTrackBean);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate. Unregistering after the super call
        // still succeeds, because the receiver is kept in recevier.
        unregisterReceiver(recevier);
    }

    /***
     * 设置滑动面板的滑动更改函数
     */
    public void setSeekBarforPlay() {
        // Seeking happens once, on release, not on every progress change. Dragging only pauses the
        // progress updates from the observer.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mUpdateProgress = false;
                LogUtil.d("Alex", "onStartTrackingTouch");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the position as a string holding a fraction of the bar. For example,
                // progress 30 on a max of 100 gives "0.3".
                xiMaPlayManager.actionSeekbarPlay(seekbar.getProgress() / (float) seekBar.getMax() + "");
                mUpdateProgress = true;
            }
        });
    }

    @Override
    protected void onStop() {
        LogUtil.d("Alexplayer", "onStop");
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d("Alexplayer", "onStart");
    }

    @Override
    protected void onRestart() {
        LogUtil.d("Alexplayer", "onRestart");
        super.onRestart();

    }

    /***
     * 循环模式修改
     */
    public void setPlayMode(int ACTION) {
        // The icon is grey when the device connection status is 1 or the current track's type is
        // "电台", whatever the mode. Mode values other than 2001, 2002 and 2003 leave the icon as it
        // is.
        if (xiMaPlayManager.getDeviceConnectionStatus() == 1 ||
                (xiMaPlayManager.currentCommTrackBean != null && xiMaPlayManager.currentCommTrackBean.getType().equals("电台"))) {
            ivCirculWay.setImageResource(R.drawable.multimedia_circle_hui);
        } else {
            if (ACTION == 2001) {
                ivCirculWay.setImageResource(R.drawable.multimedia_circul_random);
            } else if (ACTION == 2002) {
                ivCirculWay.setImageResource(R.drawable.multimedia_circul_way);
            } else if (ACTION == 2003) {
                ivCirculWay.setImageResource(R.drawable.multimedia_circul_onlyone);
            }
        }
    }

    /***
     * 播放中的状态图标更改
     */
    public void setTrackisPlayingImage() {
        // Reads the manager's state each time, so it can run after any event or click to fix the
        // button.
        if (xiMaPlayManager.getCurrentBeanPlaying() == 1) {
            ivStartOrStop.setImageResource(R.drawable.multimedia_stop);
        } else {
            ivStartOrStop.setImageResource(R.drawable.multimedia_start);
        }
    }


    /**
     * The last cover URL loaded. setImage skips any repeat of it, and the no-cover path resets it
     * to empty.
     */
    String saveCoverURL = "";
    /**
     * The blurred bitmap from the previous cover, filled in asynchronously by Glide. While it is
     * null the placeholder is multimedia_rank7; after that the old blurred cover fills the gap
     * while the next one loads.
     */
    Drawable myDrawable = null;

    /***
     * 设置封面及背景
     *
     * @param imageView
     * @param coverURL
     */
    public void setImage(ImageView imageView, String coverURL) {
        // A null URL or one of length 0 or 1 counts as no cover. That path resets
        // saveCoverURL, so a later call with the previous URL loads it again.
        if (coverURL != null && coverURL.length() > 1) {
            if (saveCoverURL.equals(coverURL)) {
                return;
            } else {
                LogUtil.d("Alex", coverURL + "||" + coverURL.length());
                saveCoverURL = coverURL;
            }

            // Each load centre-crops, and a failed load shows multimedia_rank7.
            RequestOptions requestOptions = RequestOptions.centerCropTransform().error(R.drawable.multimedia_rank7);

            if (myDrawable == null) {
                requestOptions = requestOptions.placeholder(R.drawable.multimedia_rank7);
            } else {
                requestOptions = requestOptions.placeholder(myDrawable);
            }

            Glide.with(this).load(coverURL).apply(requestOptions).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
            // With no passed track, the background is the cover blurred with
            // BlurTransformation(100, 5), and a second bitmap load saves the blurred copy into
            // myDrawable for the next placeholder.
            if (commTrackBeanFromLastpage == null) {
                Glide.with(this).load(coverURL).transition(DrawableTransitionOptions.withCrossFade()).apply(requestOptions.clone().transform(new BlurTransformation(100, 5))).into(multimediaImageview3);

                Glide.with(this).asBitmap().load(coverURL).apply(RequestOptions.bitmapTransform(new BlurTransformation(100, 5)))
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                myDrawable = new BitmapDrawable(resource);
                            }
                        });

            } else {

                // A passed radio track always gets the blurred local multimedia_blurtrans2
                // background instead of its cover, and myDrawable is not updated on that path.
                if (commTrackBeanFromLastpage.getType().equals("电台")) {
                    Glide.with(this).load(R.drawable.multimedia_blurtrans2).transition(DrawableTransitionOptions.withCrossFade()).apply(RequestOptions.bitmapTransform(new BlurTransformation(100, 5))).into(multimediaImageview3);
                } else {
                    Glide.with(this).load(coverURL).transition(DrawableTransitionOptions.withCrossFade()).apply(requestOptions.clone().transform(new BlurTransformation(100, 5))).into(multimediaImageview3);

                    Glide.with(this).asBitmap().load(coverURL).apply(RequestOptions.bitmapTransform(new BlurTransformation(100, 5)))
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    myDrawable = new BitmapDrawable(resource);
                                }
                            });
                }
            }

        } else {
            LogUtil.d("Alex", "coverURL||空");
            saveCoverURL = "";
            // The foreground falls back to multimedia_muisc and the background to the blurred
            // local image, so no old cover stays on screen.
            imageView.setImageResource(R.drawable.multimedia_muisc);
            Glide.with(this).load(R.drawable.multimedia_blurtrans2).apply(RequestOptions.bitmapTransform(new BlurTransformation(100, 5))).transition(DrawableTransitionOptions.withCrossFade()).into(multimediaImageview3);
        }
    }

    /***
     * 设置电台能否可以上一首
     *
     * @param b
     */
    private void setifcanpre(boolean b) {
        // Enabling and the icon change together; a disabled button shows multimedia_unpre and
        // ignores clicks.
        if (b) {
            ivPre.setEnabled(true);
            ivPre.setImageResource(R.drawable.multimedia_pre);
        } else {
            ivPre.setEnabled(false);
            ivPre.setImageResource(R.drawable.multimedia_unpre);
        }
    }

    /***
     * 设置电台能否可以下一首
     *
     * @param b
     */
    private void setifcanNest(boolean b) {
        // Same as setifcanpre for the next button: disabled shows multimedia_unnext and ignores
        // clicks.
        if (b) {
            ivNext.setEnabled(true);
            ivNext.setImageResource(R.drawable.multimedia_next);
        } else {
            ivNext.setEnabled(false);
            ivNext.setImageResource(R.drawable.multimedia_unnext);
        }
    }

    /***
     * 退到首页的操作
     */
    private class CloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes the outer activity whatever the intent holds. The action filter set in
            // onCreate decides which broadcasts arrive here.
            MusicPlayerActivity3.this.finish();
        }
    }

    /***
     * 更新电台历史表
     */
    public void updateHistoryDatabase(CommTrackBean commonTrackBean) {
        LogUtil.d("Alex", commonTrackBean.getAlbumId() + "||" + commonTrackBean.getType() + "||" + commonTrackBean.getSource());
        // && binds tighter than ||, so the row is saved either for "喜马拉雅" "电台" tracks with album
        // id "1", "2", "3" or "radioSearch", or for any "电台" track from "思必驰". For example, a
        // "喜马拉雅" radio track with albumId "77" is skipped.
        if ((commonTrackBean.getAlbumId().equals("1") || commonTrackBean.getAlbumId().equals("2") || commonTrackBean.getAlbumId().equals("3") ||
                commonTrackBean.getAlbumId().equals("radioSearch")) && commonTrackBean.getType().equals("电台") && commonTrackBean.getSource().equals("喜马拉雅")
                || commonTrackBean.getType().equals("电台") && commonTrackBean.getSource().equals("思必驰")) {
            CommTrackBean commtracBeanNew = new CommTrackBean();
            commtracBeanNew.setUserId(commonTrackBean.getUserId()); //设置当前USERID

            commtracBeanNew.setId(commonTrackBean.getId());//设置当前ID
            commtracBeanNew.setSource(commonTrackBean.getSource());//来源
            // The combined key joins user id and track id with "|". For example, user "u1" and
            // track "42" give "u1|42", so one track can have one row per user.
            commtracBeanNew.setUserandTrackId(commonTrackBean.getUserId() + "|" + commonTrackBean.getId()); //设置组合key

            commtracBeanNew.setAlbumCoverUrlSmall(commonTrackBean.getAlbumCoverUrlSmall());  //专辑封面
            commtracBeanNew.setAlbumId(commonTrackBean.getAlbumId());//专辑ID
            commtracBeanNew.setAlbumTitle(commonTrackBean.getAlbumTitle());//设置专辑名字
            commtracBeanNew.setAnnouncerName(commonTrackBean.getAnnouncerName()); //设置主播名字
            commtracBeanNew.setAvatarUrl(commonTrackBean.getAvatarUrl());
            commtracBeanNew.setTrackTitle(commonTrackBean.getTrackTitle());//设置歌曲名字
            commtracBeanNew.setTrackCoverUrlSmall(commonTrackBean.getTrackCoverUrlSmall()); //设置歌曲封面
            // The buffer address is stored empty, and the play flag below is 0, so the history row
            // holds no playback state.
            commtracBeanNew.setTackBufferAddress("");//播放地址，可以本地也可以网络
            commtracBeanNew.setCanDownload(commonTrackBean.getCanDownload());
            commtracBeanNew.setType(commonTrackBean.getType());//类型
            commtracBeanNew.setTackWebUrl(commonTrackBean.getTackWebUrl());  //歌曲播放网络地址
            commtracBeanNew.setDuration(commonTrackBean.getDuration());// 设置时长
            commtracBeanNew.setIsPlay(0);//设置播放状态
            commtracBeanNew.setTapname(commonTrackBean.getTapname());
            Date dateStr = new Date();
            // The last-play time is taken from the current clock in milliseconds since the epoch.
            commtracBeanNew.setLastPlayTime(dateStr.getTime());  //当前时间
            CommTrackDaoOpe.saveData(mContext, commtracBeanNew);
            // After saving, the rows that queryOldData returns for the signed-in user's uuid, type
            // "电台" and this source are deleted. An empty or null result deletes nothing.
            List<CommTrackBean> colums = CommTrackDaoOpe.queryOldData(mContext, UserManager.INSTANCE.getUser().getUuid(), "电台", commtracBeanNew.getSource());
            if (colums != null && colums.size() > 0) {
                CommTrackDaoOpe.deleteData(mContext, colums);
            }
        }
    }

    /***
     * 收藏/取消收藏QQ的歌
     *
     * @param Collect true是收藏 false取消
     */
    public void collectQQMusic(CommTrackBean commTrackBean, boolean Collect) {
        // The callback is moved to the UI thread before touching the view. Code 0 shows the red
        // icon after collecting and the default icon after un-collecting; any other code shows
        // the default icon.
        xiMaPlayManager.qqMusicManager.addToFavourite(commTrackBean.getId(), Collect, (code, s) -> runOnUiThread(() -> {
            if (code == 0) {
                collectresourceId = Collect ? R.drawable.multimedia_shouchang_red : R.drawable.multimedia_collect;
            } else {
                collectresourceId = R.drawable.multimedia_collect;
            }
            ivCollect.setImageResource(collectresourceId);
        }));

    }

    /***
     * 获取相关页面收藏
     * @param commTrackBean
     */
    public void getcollectStatusFomQQ(CommTrackBean commTrackBean) {
        // The callback may arrive off the main thread, so each branch posts its view update with
        // runOnUiThread.
        XiMaPlayManager.getInstance(getBaseContext()).qqMusicManager.isFavouriteMid(commTrackBean.getId(), new QQMusicManager.ResponseCallBack() {
            @Override
            public void CallBack(HashMap<String, Object> hashMap) {
                // Only a "code" of "0" means the "ifFav" entry is read. Any other code resets the
                // icon to not-collected. A map without "code" would fail at toString().
                if (hashMap.get("code").toString().equals("0")) {
                    runOnUiThread(() -> {
                        // ifFav must hold a Boolean. A red icon means collected, which makes the
                        // next click un-collect.
                        boolean ifFav = (boolean) hashMap.get("ifFav");
                        if (ifFav) {
                            collectresourceId = R.drawable.multimedia_shouchang_red;
                        } else {
                            collectresourceId = R.drawable.multimedia_collect;
                        }
                        ivCollect.setImageResource(collectresourceId);
                    });
                } else {
                    runOnUiThread(() -> {
                        collectresourceId = R.drawable.multimedia_collect;
                        ivCollect.setImageResource(collectresourceId);
                    });
                }
            }
        });
    }

    /***
     * 设置电台能否切换
     */
    public void setCannextAndCanPre() {
        // Both buttons are enabled for every track except "喜马拉雅" "电台" tracks outside album ids
        // "1", "2", "3" and "radioSearch". Those follow the manager's radioCanPre and radioCanNext
        // flags. currentCommTrackBean must be non-null here.
        if (!xiMaPlayManager.currentCommTrackBean.getType().equals("电台") || !xiMaPlayManager.currentCommTrackBean.getSource().equals("喜马拉雅") ||
                xiMaPlayManager.currentCommTrackBean.getAlbumId().equals("1") || xiMaPlayManager.currentCommTrackBean.getAlbumId().equals("2") ||
                xiMaPlayManager.currentCommTrackBean.getAlbumId().equals("3") || xiMaPlayManager.currentCommTrackBean.getAlbumId().equals("radioSearch")) {
            setifcanNest(true);
            setifcanpre(true);
        } else {
            if (xiMaPlayManager.radioCanPre) {
                setifcanpre(true);
            } else {
                setifcanpre(false);
            }
            if (xiMaPlayManager.radioCanNext) {
                setifcanNest(true);
            } else {
                setifcanNest(false);
            }
        }
    }

    /***
     * 是否展示音频面板
     */
    public void showvoiceLay() {
        // When the device connection status is 1, the cycle icon is grey and the time labels and
        // seek bar are hidden (INVISIBLE), so they still take their space in the layout.
        if (XiMaPlayManager.getDeviceConnectionStatus() == 1) {
            ivCirculWay.setImageResource(R.drawable.multimedia_circle_hui);
            /**隐藏掉所有进度相关**/
            tvCurrentPlayTime.setVisibility(View.INVISIBLE);
            seekbar.setVisibility(View.INVISIBLE);
            tvSoundRestTime.setVisibility(View.INVISIBLE);
        } else {
            if (xiMaPlayManager.currentCommTrackBean != null) {
                // Tracks whose web URL ends with "m3u8" also hide the progress views. A null URL
                // or no current track shows them.
                if (xiMaPlayManager.currentCommTrackBean.getTackWebUrl() != null && xiMaPlayManager.currentCommTrackBean.getTackWebUrl().endsWith("m3u8")) {
                    tvCurrentPlayTime.setVisibility(View.INVISIBLE);
                    seekbar.setVisibility(View.INVISIBLE);
                    tvSoundRestTime.setVisibility(View.INVISIBLE);
                } else {
                    tvCurrentPlayTime.setVisibility(View.VISIBLE);
                    seekbar.setVisibility(View.VISIBLE);
                    tvSoundRestTime.setVisibility(View.VISIBLE);
                }
            } else {
                tvCurrentPlayTime.setVisibility(View.VISIBLE);
                seekbar.setVisibility(View.VISIBLE);
                tvSoundRestTime.setVisibility(View.VISIBLE);
            }

        }
    }

    /***
     *
     * 显示来源Logo
     *
     */
    public void showLogo() {
        // The manager's current track decides first. The passed track is used only when there is
        // no current track, and neither one hides the logo.
        if (xiMaPlayManager.currentCommTrackBean != null) {
            if (xiMaPlayManager.currentCommTrackBean.getSource().equals("喜马拉雅")) {
                ivXimalogo.setVisibility(View.VISIBLE);
                ivXimalogo.setImageResource(R.drawable.multimedia_ximaloge);
            } else if (xiMaPlayManager.currentCommTrackBean.getSource().equals("QQ")) {
                ivXimalogo.setVisibility(View.VISIBLE);
                ivXimalogo.setImageResource(R.drawable.multimedia_qqloge2);
            } else {
                ivXimalogo.setVisibility(View.INVISIBLE);
            }
        } else if (commTrackBeanFromLastpage != null) {
            if (commTrackBeanFromLastpage.getSource().equals("喜马拉雅")) {
                ivXimalogo.setVisibility(View.VISIBLE);
                ivXimalogo.setImageResource(R.drawable.multimedia_ximaloge);
            } else if (commTrackBeanFromLastpage.getSource().equals("QQ")) {
                ivXimalogo.setVisibility(View.VISIBLE);
                ivXimalogo.setImageResource(R.drawable.multimedia_qqloge2);
            } else {
                ivXimalogo.setVisibility(View.INVISIBLE);
            }
        } else {
            ivXimalogo.setVisibility(View.INVISIBLE);
        }
    }

    /***
     *
     * 是否显示收藏图标
     *
     */
    public void setivCollectVisible() {
        // The collect button is removed from layout (GONE) when there is no current track or its
        // source is "本地", and shown for every other source.
        if (xiMaPlayManager.currentCommTrackBean == null || xiMaPlayManager.currentCommTrackBean.getSource().equals("本地")) {
            ivCollect.setVisibility(View.GONE);
        } else {
            ivCollect.setVisibility(View.VISIBLE);
        }
    }


}
