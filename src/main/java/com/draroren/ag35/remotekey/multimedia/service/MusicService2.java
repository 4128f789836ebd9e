/*
 * Runs a bound service that plays single tracks through XmPlayerManager for clients of the
 * IMusicPlayer binder, and reports player events back to each registered IMusicPlayerListener.
 * play() stores the requested track in currentCommTrackBean. It then either hands the track
 * straight to the player or, when the URL has no recognised audio ending, passes it to a
 * background HandlerThread that checks for a 301 redirect and posts playback back to the main
 * thread. Player callbacks build a Message whose what reuses the control codes (259, 260, 270,
 * 280) or adds event codes such as 271–274 and 276. sendMessage then fans it out to the listeners.
 */
package com.draroren.ag35.remotekey.multimedia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.draroren.ag35.remotekey.multimedia.IMusicPlayer;
import com.draroren.ag35.remotekey.multimedia.IMusicPlayerListener;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.utils.CarSong2CommTrack;
import com.draroren.ag35.remotekey.multimedia.utils.LogUtil;
import com.draroren.ag35.remotekey.multimedia.utils.SPUtils;
import com.draroren.ag35.remotekey.multimedia.utils.ToolUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.sdkdownloader.XmDownloadManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 喜马拉雅播放服务
 * 应用启动服务的时候初始化喜马拉雅
 */

public class MusicService2 extends Service {


    HandlerThread handlerThread;
    Handler mainHandler;
    Handler childHandler;
    XmPlayerManager mXmPlayerManager;
    String trackid;
    /**
     * Track most recently passed to play(). The redirect thread, the main-thread playback and the
     * status callbacks all read this shared field rather than a copy.
     */
    CommTrackBean currentCommTrackBean;
    /**
     * Track that was current before the last play() call, kept so onError can restore it for one
     * specific player error.
     */
    CommTrackBean oldCommTrackBean;

    /**
     * Listener set that drops an entry on its own when the client process dies; registering the
     * same binder twice keeps a single entry.
     */
    private RemoteCallbackList<IMusicPlayerListener> mListenerList = new RemoteCallbackList<IMusicPlayerListener>();

    Binder mBinder = new IMusicPlayer.Stub() {


        // Only the track argument is used; action and cpname are ignored. When the redirect path
        // is taken, the call returns before playback begins.
        @Override
        public void playTrack(CommTrackBean currentTrack, String action, String cpname) throws RemoteException {
            play(currentTrack);
        }

        // data is read only for 270, where it must parse as a float and is passed to the player as
        // a percent. Code 255 and any code not listed here make no player call.
        @Override
        public void action(int action, String data) throws RemoteException {
            String xmActivty = SPUtils.get(MusicService2.this, "carPhoneConnected", "0").toString();
            // 259 暂停, 260 停止, 270 按百分比跳转, 280 播放
            switch (action) {
                case 255:
                    break;
                case 259:
                    mXmPlayerManager.pause();
                    break;
                case 260:
                    mXmPlayerManager.stop();
                    break;
                case 270:
                    mXmPlayerManager.seekToByPercent(Float.parseFloat(data));
                    break;
                case 280:
                    mXmPlayerManager.play();
                    break;
                default:
                    xmActivty.equals("1");
                    break;
            }
        }

        @Override
        public void playTrackList(List<CommTrackBean> tracks, String action, String cpname) throws RemoteException {

        }

        @Override
        public void addMorePlayTrackList(List<CommTrackBean> tracks) throws RemoteException {


        }

        @Override
        public void removePlayTrack(CommTrackBean commTrackBean) throws RemoteException {

        }

        @Override
        public void removePlayTrackALL() throws RemoteException {

        }

        @Override
        public List<CommTrackBean> cureentTrackPlayList() throws RemoteException {


            return null;
        }

        @Override
        public CommTrackBean cureentTrack() throws RemoteException {

            return null;
        }

        @Override
        public void registerListener(IMusicPlayerListener l) throws RemoteException {
            // A null listener is silently ignored rather than registered.
            if (l != null) {
                mListenerList.register(l);
            }
        }

        @Override
        public void unregisterListener(IMusicPlayerListener l) throws RemoteException {
            if (l != null) {
                mListenerList.unregister(l);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind, whatever the intent, gets the same binder instance, so all clients share one
        // player and one listener set.
        return mBinder;
    }

    /**
     * Shifts the current track into oldCommTrackBean before replacing it, so an error can fall
     * back one step. A URL ending in m4a, mp3 or m3u8 (e.g. ".../song.mp3") is wrapped as a
     * one-item Track list and played from index 0 at once. Any other URL, including a null one
     * (e.g. ".../play?id=5"), goes to childHandler. Because that thread reads the field later, a
     * second play() before it runs changes which track gets resolved.
     */
    public void play(CommTrackBean currentCommTrackBean) {
        if (this.currentCommTrackBean != null) {
            this.oldCommTrackBean = this.currentCommTrackBean;

        }
        this.currentCommTrackBean = currentCommTrackBean;

        if (currentCommTrackBean.getTackWebUrl() != null && (this.currentCommTrackBean.getTackWebUrl().endsWith("m4a") || this.currentCommTrackBean.getTackWebUrl().endsWith("mp3") || this.currentCommTrackBean.getTackWebUrl().endsWith("m3u8"))) {
            List<Track> list = new ArrayList<>();
            Track track = CarSong2CommTrack.fromCommTrackToTrack(this.currentCommTrackBean);
            list.add(track);
            mXmPlayerManager.playList(list, 0);
        } else {
            childHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 子线程中解析 301 跳转后的地址，再回到主线程播放
     */
    class ChildCallback implements Handler.Callback {
        /**
         * Runs on the downloadImage thread. The message contents are ignored, and the shared
         * currentCommTrackBean is the only input.
         */
        @Override
        public boolean handleMessage(Message msg) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(currentCommTrackBean.getTackWebUrl());
                conn = (HttpURLConnection) url.openConnection();
                // Connect and read may each wait up to 10 seconds, so a slow host can delay
                // playback by as much as 20 seconds.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                // Redirects are not followed, so the raw status and Location header stay visible.
                // Only 301 rewrites the track's URL; any other status, 302 included, leaves it
                // unchanged.
                conn.setInstanceFollowRedirects(false);
                int code = conn.getResponseCode();
                String urlStr = currentCommTrackBean.getTackWebUrl();
                Log.d("Kai302", "code" + code);
                if (HttpURLConnection.HTTP_MOVED_PERM == code) {
                    urlStr = conn.getHeaderField("Location");
                    Log.d("Kai302", urlStr);
                    currentCommTrackBean.setTackWebUrl(urlStr);
                } else if (HttpURLConnection.HTTP_OK == code) {
                    Log.d("Kai200", urlStr);
                }
                if (!(urlStr == null || urlStr.equals(""))) {

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // After the connection is closed, playback is posted to the main thread from the
                // finally block. It is attempted even after a malformed URL or a network failure,
                // using whatever URL the bean holds at that point.
                if (conn != null) {
                    conn.disconnect();
                }
                //进入主线程播放
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<Track> list = new ArrayList<>();
                        Track track = CarSong2CommTrack.fromCommTrackToTrack(currentCommTrackBean);
                        list.add(track);
                        mXmPlayerManager.playList(list, 0);
                    }
                });
            }
            return false;
        }
    }

    /**
     * Each listener gets its own Message copying what and the data Bundle; type is passed
     * separately. A RemoteException from one listener is logged and the loop goes on to the
     * remaining listeners.
     */
    private void sendMessage(int type, Message msg) {
        try {
            // beginBroadcast and finishBroadcast must be paired and not nested. The finally block
            // keeps the pair intact even if a listener call throws an unchecked exception.
            int count = mListenerList.beginBroadcast();
            for (int i = 0; i < count; i++) {
                IMusicPlayerListener listener = mListenerList.getBroadcastItem(i);
                if (listener != null) {
                    Message musicListener = Message.obtain();
                    musicListener.what = msg.what;
                    musicListener.setData(msg.getData());
                    try {
                        listener.action(type, musicListener);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

        } finally {
            try {
                mListenerList.finishBroadcast();
            } catch (IllegalArgumentException e) {
                LogUtil.d("KaisendMessage error", e + "");
            }
        }

    }

    @Override
    public void onCreate() {
        initPlayer();
        // The worker thread must be started before getLooper() is called on it. mainHandler binds
        // to the looper of the thread running onCreate, which is the main thread, so posted
        // playback runs there.
        handlerThread = new HandlerThread("downloadImage");
        handlerThread.start();
        mainHandler = new Handler();
        childHandler = new Handler(handlerThread.getLooper(), new ChildCallback());
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Unhooks the status listener before releasing the player and request singletons. Quitting
        // the thread discards redirect lookups still waiting in its queue.
        super.onDestroy();
        if (mXmPlayerManager != null) {
            mXmPlayerManager.removePlayerStatusListener(mPlayerStatusListener);
        }
        XmPlayerManager.release();
        CommonRequest.release();
        handlerThread.quit();
    }

    /**
     * Listeners are attached right after init. The connect listener removes itself on first
     * connection, so list play mode and the disabled breakpoint resume are applied only once.
     */
    public void initPlayer() {
        mXmPlayerManager = XmPlayerManager.getInstance(this);
        mXmPlayerManager.init();

        mXmPlayerManager.addPlayerStatusListener(mPlayerStatusListener);
        mXmPlayerManager.addAdsStatusListener(mAdsListener);
        mXmPlayerManager.addOnConnectedListerner(new XmPlayerManager.IConnectListener() {
            @Override
            public void onConnected() {
                mXmPlayerManager.removeOnConnectedListerner(this);
                mXmPlayerManager.setPlayMode(XmPlayListControl.PlayMode.PLAY_MODEL_LIST);
                mXmPlayerManager.setBreakpointResume(false);
                Logger.log("MusicPlayerActivity 初始化完成");
            }
        });
        XmPlayerManager.getInstance(this).setCommonBusinessHandle(XmDownloadManager.getInstance());

    }


    /**
     * Turns player callbacks into Messages for sendMessage, always with the same code as both what
     * and type. Stop, pause, start and completion payloads carry the current track under
     * "currentCommTrackBean"; for stop and pause that value may be null.
     */
    private IXmPlayerStatusListener mPlayerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onPlayStop() {
            LogUtil.d("Kai2", "onPlayStop");
            Message message = new Message();
            message.what = 260;
            Bundle bundle = new Bundle();
            bundle.putParcelable("currentCommTrackBean", currentCommTrackBean);
            message.setData(bundle);
            sendMessage(260, message);
        }

        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
        }

        @Override
        public void onSoundPlayComplete() {//一首歌曲播放结束的回调
            LogUtil.d("Kai2", "onSoundPlayComplete");
            // Completion is reported as 271 only when a current track with a non-null id exists.
            if (currentCommTrackBean != null && currentCommTrackBean.getId() != null) {
                Message message = new Message();
                message.what = 271;
                Bundle bundle = new Bundle();
                bundle.putParcelable("currentCommTrackBean", currentCommTrackBean);
                LogUtil.d("Kai2", "onSoundPlayComplete" + currentCommTrackBean.getId());
                message.setData(bundle);
                sendMessage(271, message);
            }
        }

        @Override
        public void onSoundPrepared() {
        }

        @Override
        public void onPlayStart() {
            // Start is reported as 280 only for a current track whose id is set and is not "-1".
            if (currentCommTrackBean != null && currentCommTrackBean.getId() != null && !currentCommTrackBean.getId().equals("-1")) {
                Message message = new Message();
                message.what = 280;
                Bundle bundle = new Bundle();
                bundle.putParcelable("currentCommTrackBean", currentCommTrackBean);
                message.setData(bundle);
                sendMessage(280, message);
            }

        }

        @Override
        public void onPlayPause() {
            LogUtil.d("Kai2", "onPlayPause");

            Message message = new Message();
            message.what = 259;
            Bundle bundle = new Bundle();
            bundle.putParcelable("currentCommTrackBean", currentCommTrackBean);
            message.setData(bundle);
            sendMessage(259, message);
        }

        @Override
        public boolean onError(XmPlayerException exception) {//播放出错的回调
            LogUtil.d("Kai2播放", exception.getMessage());
            Message message = new Message();
            message.what = 276;
            Bundle bundle = new Bundle();
            if (currentCommTrackBean != null) {
                // The error text is joined as message|id|title, e.g. "E|42|Intro" for message E,
                // id 42 and title Intro. With no current track, only the message is sent.
                bundle.putString("errorCode", exception.getMessage() + "|" + currentCommTrackBean.getId() + "|" + (currentCommTrackBean.getTrackTitle()));
            } else {
                bundle.putString("errorCode", exception.getMessage());
            }
            message.setData(bundle);
            sendMessage(276, message);
            // Only this exact message text restores the previous track as current. The callback
            // returns false in every case.
            if (exception.getMessage().equals("Player Status Exception, what = 8, extra = -1004")) {
                currentCommTrackBean = oldCommTrackBean;
            }
            return false;
        }

        // Skipped when there is no current track. Progress is a whole percent truncated toward
        // zero: currPos 30000 and duration 120000 give 3000000 / 120000 = 25, and RestTime is
        // formatted from 90000. A zero duration reports 0 instead of dividing.
        @Override
        public void onPlayProgress(int currPos, int duration) {
            if (currentCommTrackBean == null) {
                return;
            }
            Message message = new Message();
            message.what = 270;
            Bundle bundle = new Bundle();
            bundle.putString("CurrentPlayTime", ToolUtil.formatTime(currPos));
            bundle.putString("RestTime", ToolUtil.formatTime(duration - currPos));
            if (duration != 0) {
                bundle.putInt("Progress", (int) ((float) (currPos * 100) / (float) duration));
            } else {
                bundle.putInt("Progress", 0);
            }
            bundle.putString("title", currentCommTrackBean.getTrackTitle());
            bundle.putString("coverUrl", currentCommTrackBean.getTrackCoverUrlSmall());
            bundle.putString("trackId", currentCommTrackBean.getId());
            bundle.putInt("duration", duration);

            // isplaying reflects the player state at the moment of this callback, which can differ
            // from the state that triggered it.
            if (mXmPlayerManager.isPlaying()) {
                bundle.putBoolean("isplaying", true);
            } else {
                bundle.putBoolean("isplaying", false);
            }
            message.setData(bundle);
            sendMessage(270, message);
        }

        // The buffer position is passed through unchanged as BufferProgress under code 272.
        // Buffering start and stop send 273 and 274 with an empty Bundle.
        @Override
        public void onBufferProgress(int position) {
            Message message = new Message();
            message.what = 272;
            Bundle bundle = new Bundle();
            bundle.putInt("BufferProgress", position);
            message.setData(bundle);
            sendMessage(272, message);
        }

        @Override
        public void onBufferingStart() {
            Message message = new Message();
            message.what = 273;
            sendMessage(273, message);
        }

        @Override
        public void onBufferingStop() {
            Message message = new Message();
            message.what = 274;
            sendMessage(274, message);
        }
    };

    private IXmAdsStatusListener mAdsListener = new IXmAdsStatusListener() {
        boolean ifneedStop = false;

        @Override
        public void onStartGetAdsInfo() {
        }

        @Override
        public void onGetAdsInfo(AdvertisList advertisList) {

        }

        @Override
        public void onAdsStartBuffering() {

        }

        @Override
        public void onCompletePlayAds() {

        }

        @Override
        public void onError(int what, int extra) {
        }

        @Override
        public void onAdsStopBuffering() {
        }

        // Only this ad callback acts. When the static XiMaPlayManager.ifStop flag is set, the
        // player is stopped as soon as an ad begins.
        @Override
        public void onStartPlayAds(Advertis ad, int position) {
            Log.d("Kai5", "XiMaPlayManager.ifStop:" + XiMaPlayManager.ifStop);
            if (XiMaPlayManager.ifStop) {
                mXmPlayerManager.stop();
            }
        }
    };



}
