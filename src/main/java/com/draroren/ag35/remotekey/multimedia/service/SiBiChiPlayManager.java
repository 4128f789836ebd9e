/*
 * Keeps one shared connection to ExoplalyerService and turns its playback events into static state
 * on XiMaPlayManager. The service is started, then bound, and on connection an
 * IMusicPlayerListener stub is registered whose callbacks are posted to an SIBiMaHandler. The
 * handler writes the received values into XiMaPlayManager's static fields and then emits the event
 * code on its publish subject. The action methods send commands through the bound IMusicPlayer and
 * report a RemoteException as an ERROR event on that same subject. destroy undoes the setup and
 * clears the singleton, so the next getInstance binds again.
 */
package com.draroren.ag35.remotekey.multimedia.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.draroren.ag35.remotekey.multimedia.IMusicPlayer;
import com.draroren.ag35.remotekey.multimedia.IMusicPlayerListener;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.utils.LogUtil;

public class SiBiChiPlayManager {
    /**
     * Static and set only by the constructor, so it holds the context from whichever call first
     * created the instance.
     */
    private static Context mContext;
    //远程音乐播放
    public IMusicPlayer siBiMusicService;
    private static SiBiChiPlayManager instance;
    ServiceConnection siBiConnection;

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that called
     * bindService.
     */
    SIBiMaHandler mySiBiHandler;
    IMusicPlayerListener mPlayerListener;

    private SiBiChiPlayManager(Context context) {
        mContext = context;
        bindService();
    }

    /**
     * Not synchronized and creates the instance only when none exists, so a later call with a
     * different context still gets the manager bound with the first one.
     */
    public static SiBiChiPlayManager getInstance(Context context) {
        if (instance == null) {
            instance = new SiBiChiPlayManager(context);
        }
        return instance;
    }

    /**
     * The handler and listener are built before the connection because onServiceConnected
     * registers mPlayerListener as soon as the bind completes.
     */
    public void bindService() {
        mySiBiHandler = new SIBiMaHandler();
        mPlayerListener = new IMusicPlayerListener.Stub() {

            @Override
            public void action(int what, Message message) throws RemoteException {
                // Listener callbacks arrive on a binder thread; re-posting the message moves the
                // state updates onto the handler's thread. The what argument is ignored and the
                // message's own what field picks the case.
                mySiBiHandler.sendMessage(message);
            }
        };

        siBiConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The action methods below do nothing until this field has been set by the
                // connection.
                siBiMusicService = IMusicPlayer.Stub.asInterface(service);
                try {
                    siBiMusicService.registerListener(mPlayerListener);
                } catch (RemoteException e) {
                    // If registration fails, only the stack trace is printed: commands can still
                    // be sent, but no events come back.
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only logs; siBiMusicService keeps the dead proxy, so later action calls raise
                // RemoteException and are reported through the ERROR path.
                LogUtil.d("Dev", "断开啦");
            }
        };

        // startService before bindService keeps the service running after unbind until destroy
        // stops it explicitly.
        Intent servIntent = new Intent(mContext, ExoplalyerService.class);
        mContext.startService(servIntent);
        mContext.bindService(servIntent, siBiConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unregisters before the listener reference is dropped, removes queued messages before the
     * handler is released so no stale events are delivered, then unbinds and stops the service and
     * clears instance.
     */
    public void destroy() {
        Log.d("DevSiBi", "destroy");
        try {
            if (siBiMusicService != null){
                siBiMusicService.unregisterListener(mPlayerListener);
            }
            mPlayerListener = null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mySiBiHandler.removeCallbacksAndMessages(null);
        mySiBiHandler = null;
        mContext.unbindService(siBiConnection);

        Intent servIntent = new Intent(mContext, ExoplalyerService.class);
        mContext.stopService(servIntent);
        instance = null;
    }


    /**
     * @describe 远程远程控制喜马拉雅音频
     */
    public static class SIBiMaHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Copies every progress field into XiMaPlayManager; a missing duration becomes -1
                // and a missing Progress becomes 0.
                case ControlValues.PLAY_PROGRESS:
                    Bundle mBundle = msg.getData();
                    XiMaPlayManager.CurrentPlayTime = mBundle.getString("CurrentPlayTime");
                    XiMaPlayManager.RestTime = mBundle.getString("RestTime");
                    XiMaPlayManager.Progress = mBundle.getInt("Progress");
                    XiMaPlayManager.PLAY_PROGRESS_title = mBundle.getString("title");
                    XiMaPlayManager.PLAY_PROGRESS_trackId = mBundle.getString("trackId");
                    XiMaPlayManager.PLAY_PROGRESS_coverUrl = mBundle.getString("coverUrl");
                    XiMaPlayManager.duration = mBundle.getInt("duration", -1);
                    // The duration and play status are only written when a current track exists;
                    // isplaying true maps to PhoneIsPlaying, and false or absent maps to
                    // NotPlaying.
                    if (XiMaPlayManager.currentCommTrackBean != null) {
                        XiMaPlayManager.currentCommTrackBean.setDuration(XiMaPlayManager.duration);
                        boolean isplay = mBundle.getBoolean("isplaying", false);
                        XiMaPlayManager.setPlayStatus(isplay ? XiMaPlayManager.PhoneIsPlaying : XiMaPlayManager.NotPlaying);
                    }
                    XiMaPlayManager.getcommTrackBeanPublishSubject().onNext(ControlValues.PLAY_PROGRESS);
                    Log.d("SIBI管理", XiMaPlayManager.Progress + "");
                    break;
                case ControlValues.MUSIC_ACTION_PAUSE:
                    Bundle bundle2 = msg.getData();
                    CommTrackBean commTrackBean2 = bundle2.getParcelable("currentCommTrackBean");
                    // Pause and stop only publish the event code and change no XiMaPlayManager
                    // field.
                    XiMaPlayManager.getcommTrackBeanPublishSubject().onNext(ControlValues.MUSIC_ACTION_PAUSE);
                    break;
                case ControlValues.MUSIC_ACTION_STOP:
                    Bundle bundle3 = msg.getData();
                    CommTrackBean commTrackBean3 = bundle3.getParcelable("currentCommTrackBean");
                    XiMaPlayManager.getcommTrackBeanPublishSubject().onNext(ControlValues.MUSIC_ACTION_STOP);
                    break;
                case ControlValues.MUSIC_ACTION_CONTINUE_PLAY:
                    Bundle bundle5 = msg.getData();
                    // Replaces the current track with the one sent by the service, which is null
                    // if the bundle lacks the key.
                    XiMaPlayManager.currentCommTrackBean = bundle5.getParcelable("currentCommTrackBean");
                    XiMaPlayManager.getcommTrackBeanPublishSubject().onNext(ControlValues.MUSIC_ACTION_CONTINUE_PLAY);
                    break;
                case ControlValues.ON_BUFFER_STOP:
                    // The seekbar is disabled when buffering starts and enabled again when it
                    // stops; only the stop is published.
                    XiMaPlayManager.seekbarEnabled = true;
                    XiMaPlayManager.getcommTrackBeanPublishSubject().onNext(ControlValues.ON_BUFFER_STOP);

                    break;
                case ControlValues.ON_BUFFER_START:
                    XiMaPlayManager.seekbarEnabled = false;
                    break;
                case ControlValues.ERROR:
                    Bundle bundle6 = msg.getData();
                    // Falls back to an empty string, so an error reported by the service never
                    // leaves Error null.
                    XiMaPlayManager.Error = bundle6.getString("errorCode", "");
                    XiMaPlayManager.getcommTrackBeanPublishSubject().onNext(ControlValues.ERROR);
                    break;
                case ControlValues.PLAY_FINISH:
                    Bundle bundle1 = msg.getData();
                    CommTrackBean commTrackBean1 = bundle1.getParcelable("currentCommTrackBean");
                    Log.d("SIBI管理", commTrackBean1.getId() + "||");
                    // Relies on the static mContext, so the manager must already have been
                    // created.
                    // XiMaPlayManager's handler advances on this same 271 from the same service;
                    // advancing here as well skipped a track.
                    XiMaPlayManager.getcommTrackBeanPublishSubject().onNext(ControlValues.PLAY_FINISH);
                    break;
                default:
                    // Handler's base handleMessage does nothing, so unknown codes are dropped.
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * @param CurrentPlayTime 当前播放时间
     * @param RestTime        剩余播放时间
     * @param Progress        播放进度
     * @param PLAY_PROGRESSTitle
     * @param PLAY_PROGRESSTrackId
     * @param coverUrl
     * @describe 播放进度
     */
    public void onPlayProgress(String CurrentPlayTime, String RestTime, int Progress, String PLAY_PROGRESSTitle, String PLAY_PROGRESSTrackId, String coverUrl, int duration, boolean isplaying) {
        // An in-process counterpart to the PLAY_PROGRESS message: it sets the same fields, but
        // writes the status as raw 1 or 0 and does not update the current track's duration.
        XiMaPlayManager.CurrentPlayTime = CurrentPlayTime;
        XiMaPlayManager.RestTime = RestTime;
        XiMaPlayManager.Progress = Progress;
        XiMaPlayManager.PLAY_PROGRESS_title = PLAY_PROGRESSTitle;
        XiMaPlayManager.PLAY_PROGRESS_trackId = PLAY_PROGRESSTrackId;
        XiMaPlayManager.PLAY_PROGRESS_coverUrl = coverUrl;
        XiMaPlayManager.duration = duration;
        if (XiMaPlayManager.currentCommTrackBean != null) {
            XiMaPlayManager.setPlayStatus(isplaying ? 1 : 0);
        }
        XiMaPlayManager.getcommTrackBeanPublishSubject().onNext(ControlValues.PLAY_PROGRESS);
    }


    /**
     * 停止播放
     */
    public void actionStop() {
        try {
            // Like every action method, it returns silently before onServiceConnected, so commands
            // issued during binding are lost.
            if (siBiMusicService == null) return;
            siBiMusicService.action(ControlValues.MUSIC_ACTION_STOP, "");
        } catch (RemoteException e) {
            // Publishes the exception message through the same Error field and ERROR event that
            // service-reported errors use.
            XiMaPlayManager.Error = e.getMessage();
            XiMaPlayManager.getcommTrackBeanPublishSubject().onNext(ControlValues.ERROR);
        }
    }

    /**
     * 播放中拖动进度条
     */
    public void actionSeekbar(String progress) {
        try {
            if (siBiMusicService == null) return;
            // The progress string is passed through unchanged; its format is whatever the
            // service's seek command expects.
            siBiMusicService.action(ControlValues.MUSIC_ACTION_SEEK_PLAY, progress);
        } catch (RemoteException e) {
            XiMaPlayManager.Error = e.getMessage();
            XiMaPlayManager.getcommTrackBeanPublishSubject().onNext(ControlValues.ERROR);
        }
    }

    /**
     * 暂停
     */
    public void actionPause() {
        try {
            if (siBiMusicService == null) return;
            siBiMusicService.action(ControlValues.MUSIC_ACTION_PAUSE, "");
        } catch (RemoteException e) {
            XiMaPlayManager.Error = e.getMessage();
            XiMaPlayManager.getcommTrackBeanPublishSubject().onNext(ControlValues.ERROR);
        }
    }

    /**
     * 继续播放
     */
    public void actionContinuePlay() {
        try {
            if (siBiMusicService == null) return;
            siBiMusicService.action(ControlValues.MUSIC_ACTION_CONTINUE_PLAY, "");
        } catch (RemoteException e) {
            XiMaPlayManager.Error = e.getMessage();
            XiMaPlayManager.getcommTrackBeanPublishSubject().onNext(ControlValues.ERROR);
        }
    }

    /**
     * 开始播放
     */
    public void sentplayTrack(CommTrackBean commTrackBean) {
        // commTrackBean must not be null: it is dereferenced for logging before the connection
        // check.
        LogUtil.d("Dev>>",commTrackBean.getSource()+"||拉拉");
        try {
            if (siBiMusicService == null) return;
            // Type and source are passed as separate arguments alongside the bean itself.
            siBiMusicService.playTrack(commTrackBean, commTrackBean.getType(), commTrackBean.getSource());
        } catch (RemoteException e) {
            XiMaPlayManager.Error = e.getMessage();
            XiMaPlayManager.getcommTrackBeanPublishSubject().onNext(ControlValues.ERROR);
        }
    }
}
