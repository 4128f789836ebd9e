/*
 * Bound Android service that plays one track at a time through ExoPlayer and reports its state to
 * remote listeners. Clients bind, register an IMusicPlayerListener, then call playTrack or send
 * ControlValues codes through action; both calls are posted to a main-looper handler so they run
 * on the same thread as the player callbacks. Player state changes, player errors and audio focus
 * changes become Messages that sendMessage copies to every registered listener, using a
 * ControlValues code as both type and what. The shared playControlAction field records whether
 * playback was started, paused by the user, paused by focus loss or stopped. That field decides
 * which event a playWhenReady change reports and whether regaining focus resumes playback, while a
 * one-second loop reports progress during playback.
 */
package com.draroren.ag35.remotekey.multimedia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.draroren.ag35.remotekey.multimedia.IMusicPlayer;
import com.draroren.ag35.remotekey.multimedia.IMusicPlayerListener;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.utils.LogUtil;
import com.draroren.ag35.remotekey.multimedia.utils.ToolUtil;

import java.io.File;
import java.util.List;

/**
 * Implements both listener interfaces so one object is registered with the player in onCreate and
 * with AudioManager in requestAudioFocus, letting player callbacks and focus callbacks read and
 * update the same playControlAction and track fields.
 */
public class ExoplalyerService extends Service implements Player.EventListener, AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "EXO播放器";
    /**
     * Holds binder listeners across processes and drops those whose process dies; it may only be
     * iterated between beginBroadcast and finishBroadcast, as sendMessage does.
     */
    private RemoteCallbackList<IMusicPlayerListener> mListenerList = new RemoteCallbackList<>();
    DataSource.Factory dataSourceFactory;
    SimpleExoPlayer mPlayer;
    Uri currentPlayUri;
    AudioManager mAudioManager;
    /**
     * Binder calls arrive on binder threads; posting their work here serializes it with the player
     * callbacks, which ExoPlayer delivers on the looper of the thread that built it in onCreate.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * Milliseconds, with -1 meaning unknown; it is filled only for progressive (TYPE_OTHER)
     * sources once they reach STATE_READY, and seeking requires it to exceed 1000.
     */
    Long totalDuration = -1L;//当前时长
    CommTrackBean currentCommTrackBean;//当前播放对象

    final String PLAY_CONTROL_ACTION_INIT = "PLAY_CONTROL_ACTION_INIT";
    final String PLAY_CONTROL_ACTION_PAUSE_MANUAL = "PLAY_CONTROL_ACTION_PAUSE_MANUAL";
    final String PLAY_CONTROL_ACTION_PAUSE_FOCUS = "PLAY_CONTROL_ACTION_PAUSE_FOCUS";
    final String PLAY_CONTROL_ACTION_PLAY = "PLAY_CONTROL_ACTION_PLAY";
    /**
     * INIT after play() or stopPlay, PLAY after resumePlay or a delayed focus resume, PAUSE_MANUAL
     * after pausePlay, PAUSE_FOCUS after a transient focus loss that was not preceded by a manual
     * pause. onPlayerStateChanged compares it with ==, so it must only ever be assigned one of
     * these constants.
     */
    String playControlAction = PLAY_CONTROL_ACTION_INIT;

    public ExoplalyerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mPlayer = new SimpleExoPlayer.Builder(this).build();
        mPlayer.addListener(this);

        String userAgent = Util.getUserAgent(this,
                getPackageName());
        // Arguments are user agent, no transfer listener, 8000 ms connect and read timeouts, and
        // permission to follow redirects between http and https.
        DefaultHttpDataSourceFactory defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory(
                userAgent,
                null,
                8000,
                8000,
                true
        );

        // Wrapping the HTTP factory lets one factory serve both the http URLs and the local file
        // URIs that play() builds.
        dataSourceFactory = new DefaultDataSourceFactory(
                this,
                null,
                defaultHttpDataSourceFactory
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop comes first so audio focus is abandoned and listeners get the stop event while the
        // player still exists.
        stopPlay();
        mPlayer.release();
    }

    Binder mBinder = new IMusicPlayer.Stub() {
        @Override
        public List<CommTrackBean> cureentTrackPlayList() throws RemoteException {
            return null;
        }

        @Override
        public CommTrackBean cureentTrack() throws RemoteException {
            return null;
        }

        @Override
        public void registerListener(IMusicPlayerListener listener) throws RemoteException {
            // Null listeners are ignored rather than registered.
            if (listener != null) {
                mListenerList.register(listener);
            }
        }

        @Override
        public void unregisterListener(IMusicPlayerListener listener) throws RemoteException {
            if (listener != null) {
                mListenerList.unregister(listener);
            }
        }

        @Override
        public void playTrack(final CommTrackBean track, String action, String param) throws RemoteException {
            // The track is stored before play() so state callbacks triggered by prepare read the
            // new track. If play() throws for an unsupported URL, the exception is raised on the
            // main thread inside this Runnable and does not reach the binder caller.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    currentCommTrackBean = track;
                    play(track, true);
                }
            });
        }

        @Override
        public void playTrackList(List<CommTrackBean> tracks, String action, String param) throws RemoteException {

        }

        @Override
        public void addMorePlayTrackList(List<CommTrackBean> tracks) throws RemoteException {

        }

        @Override
        public void removePlayTrack(CommTrackBean track) throws RemoteException {

        }

        @Override
        public void removePlayTrackALL() throws RemoteException {

        }

        @Override
        public void action(final int action, final String param) throws RemoteException {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only these four codes are acted on; any other code, such as play, next or
                    // previous, falls through and does nothing.
                    switch (action) {
                        case ControlValues.MUSIC_ACTION_PAUSE:
                            //暂停播放
                            pausePlay();
                            break;
                        case ControlValues.MUSIC_ACTION_SEEK_PLAY:
                            //接收进度拖动
                            if (totalDuration > 1000l) {
                                Long seek = (long) (totalDuration * Float.parseFloat(param));
                                seekTo(seek);
                            }
                            break;
                        case ControlValues.MUSIC_ACTION_CONTINUE_PLAY:
                            //继续上一次的播放
                            if (currentCommTrackBean != null) {
                                resumePlay();
                            }
                            break;
                        case ControlValues.MUSIC_ACTION_STOP:
                            stopPlay();
                            break;
                    }
                }
            });
        }
    };

    /**
     * Each listener receives a fresh Message carrying msg's what and data, so msg itself never
     * crosses the binder. A RemoteException from one listener ends the loop, and the remaining
     * listeners miss that event. finishBroadcast sits in finally so the list is released even
     * then; an IllegalArgumentException from it is only logged.
     */
    private void sendMessage(int type, Message msg) {


        int i;
        try {
            i = mListenerList.beginBroadcast();
            for (int j = 0; j < i; j++) {
                IMusicPlayerListener mainEventListener = mListenerList.getBroadcastItem(j);
                if (mainEventListener != null) {

                    Message messaga = Message.obtain();
                    messaga.what = msg.what;
                    messaga.setData(msg.getData());

                    mainEventListener.action(type, messaga);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } finally {
            try {
                mListenerList.finishBroadcast();
            } catch (IllegalArgumentException e) {
                LogUtil.d("赵sendMessage error", "" + e);
            }
        }


    }

    /**
     * After any playback error the player is in STATE_IDLE, so for a stream that fell behind its
     * live window resumePlay takes its play() branch and re-prepares the current track. Every
     * other error is broadcast as ERROR with the exception message under "errorCode".
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        //重听一次
        if (error instanceof ExoPlaybackException && error.getCause() instanceof BehindLiveWindowException) {
            resumePlay();
        } else {

            LogUtil.d(TAG, "思必驰" + error.getMessage());
            Message message = new Message();

            message.what = ControlValues.ERROR;

            Bundle bundle = new Bundle();
            bundle.putString("errorCode", error.getMessage());

            message.setData(bundle);
            sendMessage(ControlValues.ERROR, message);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {


        if (playWhenReady) {
            Log.d("赵", playWhenReady + "::" + playbackState + "-----" + playControlAction);
            // A focus gain can set playWhenReady true even after the user paused; this check
            // pauses again so a manual pause wins over focus changes.
            if (playControlAction == PLAY_CONTROL_ACTION_PAUSE_MANUAL) {
                pausePlay();
                return;
            }

            Message message = new Message();
            Bundle bundle = new Bundle();
            // BUFFERING sends ON_BUFFER_START. ENDED sends PLAY_FINISH with the track. READY sends
            // ON_BUFFER_STOP with no data, because setData is called only afterwards, then reuses
            // the same Message for MUSIC_ACTION_CONTINUE_PLAY with the track. The reuse is
            // possible because sendMessage copies the message.
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    message.what = ControlValues.ON_BUFFER_START;
                    sendMessage(ControlValues.ON_BUFFER_START, message);
                    break;
                case Player.STATE_ENDED:
                    message.what = ControlValues.PLAY_FINISH;
                    bundle.putParcelable("currentCommTrackBean", currentCommTrackBean);
                    LogUtil.d("赵2", "onSoundPlayComplete" + currentCommTrackBean.getId());
                    message.setData(bundle);
                    sendMessage(ControlValues.PLAY_FINISH, message);
                    break;
                case Player.STATE_IDLE:

                    break;
                case Player.STATE_READY:
                    // The duration is known only once the source is ready, not right after prepare().
                    if (Util.inferContentType(currentPlayUri) == C.TYPE_OTHER) {
                        totalDuration = mPlayer.getDuration(); //返回的是毫秒数
                        currentCommTrackBean.setDuration((int) (totalDuration / 1000));
                    }
                    message.what = ControlValues.ON_BUFFER_STOP;//准备工作已完成
                    sendMessage(ControlValues.ON_BUFFER_STOP, message);


                    message.what = ControlValues.MUSIC_ACTION_CONTINUE_PLAY;
                    bundle.putParcelable("currentCommTrackBean", currentCommTrackBean);
                    message.setData(bundle);
                    sendMessage(ControlValues.MUSIC_ACTION_CONTINUE_PLAY, message);
                    break;
            }
            // Starts the once-per-second progress loop, which runs until playWhenReady turns
            // false or the track ends.
            if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED) {
                setProgress();
            }
        } else {
            Log.d("赵", playWhenReady + "::" + playbackState + "-----" + playControlAction);


            // A manual pause reports MUSIC_ACTION_PAUSE and a stop reports MUSIC_ACTION_STOP. A
            // focus pause (PAUSE_FOCUS) sends nothing here because onAudioFocusChange broadcast
            // the pause before clearing playWhenReady.
            if (playControlAction == PLAY_CONTROL_ACTION_PAUSE_MANUAL) {
                LogUtil.d("赵2", "onPlayPause");

                Message message = new Message();
                message.what = ControlValues.MUSIC_ACTION_PAUSE;
                Bundle bundle = new Bundle();
                bundle.putParcelable("currentCommTrackBean", currentCommTrackBean);
                message.setData(bundle);

                sendMessage(ControlValues.MUSIC_ACTION_PAUSE, message);
            } else if (playControlAction == PLAY_CONTROL_ACTION_INIT) {

                LogUtil.d("赵2", "onPlayStop");

                Message message = new Message();
                message.what = ControlValues.MUSIC_ACTION_STOP;
                Bundle bundle = new Bundle();
                bundle.putParcelable("currentCommTrackBean", currentCommTrackBean);
                message.setData(bundle);

                sendMessage(ControlValues.MUSIC_ACTION_STOP, message);
            }
        }
    }

    /**
     * The type is inferred from the URI path alone because overrideExtension is always null when
     * called from play(). A path ending in .mpd gets a DASH source, .m3u8 an HLS source and .ism a
     * SmoothStreaming source; anything else, such as an mp3 file, gets a progressive source.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        @C.ContentType int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }


    /**
     * Restores full volume in case a duck left it at 0.3; the focus request result is only logged,
     * so playback starts even if focus is denied. An idle player (never prepared, stopped or after
     * an error) is re-prepared through play(), which sets INIT and calls back here. Prepare has by
     * then moved the player out of STATE_IDLE, so the second pass only sets playWhenReady.
     */
    public void resumePlay() {
        requestAudioFocus();
        playControlAction = PLAY_CONTROL_ACTION_PLAY;

        mPlayer.setVolume(1f);
        if (mPlayer.getPlaybackState() == Player.STATE_IDLE) {
            play(currentCommTrackBean, true);
        } else {
            mPlayer.setPlayWhenReady(true);
        }
    }


    private void pausePlay() {

        releaseAudioFocus();//释放焦点
        // The flag is set before playWhenReady changes so the state callback that follows reports
        // MUSIC_ACTION_PAUSE.
        playControlAction = PLAY_CONTROL_ACTION_PAUSE_MANUAL;
        mPlayer.setPlayWhenReady(false);

        Log.d("赵暂停", mPlayer.getPlayWhenReady() + "----" + playControlAction);
    }


    private void stopPlay() {

        releaseAudioFocus();//释放焦点
        // With the flag at INIT the resulting state callback reports MUSIC_ACTION_STOP. stop(true)
        // also drops the media source, leaving the player idle, so the next resumePlay re-prepares
        // from the start.
        playControlAction = PLAY_CONTROL_ACTION_INIT;
        mPlayer.stop(true);
        mPlayer.setPlayWhenReady(false);
    }


    private void seekTo(long time) {
        mPlayer.seekTo(time);
        //拖动的时候也需要更新页面UI
        if (mPlayer.getPlayWhenReady() == false) {

            Message message = new Message();
            message.what = ControlValues.PLAY_PROGRESS;

            Bundle bundle = new Bundle();

            long duration = mPlayer.getDuration();
            long position = mPlayer.getCurrentPosition();


            if (mPlayer.getDuration() > 1000l) {

                bundle.putString("CurrentPlayTime", ToolUtil.formatTime(position));

                bundle.putString("RestTime", ToolUtil.formatTime(duration - position));
                // E.g. position 30000 ms and duration 120000 ms give 3000000 / 120000 = 25 percent
                // and a rest time of 90000 ms. A duration of one second or less, including
                // ExoPlayer's negative unknown value, gives progress 0 and an unknown rest time.
                bundle.putInt("Progress", (int) (((float) (position * 100) / (float) duration)));
            } else {

                bundle.putString("CurrentPlayTime", ToolUtil.formatTime(position));

                bundle.putString("RestTime", "未知");
                bundle.putInt("Progress", 0);
            }


            bundle.putString("title", currentCommTrackBean.getTrackTitle());
            bundle.putString("coverUrl", currentCommTrackBean.getTrackCoverUrlSmall());
            bundle.putString("trackId", currentCommTrackBean.getId());
            bundle.putInt("duration", (int) duration / 1000);
            bundle.putBoolean("isplaying", false);

            message.setData(bundle);
            sendMessage(ControlValues.PLAY_PROGRESS, message);
        }
    }


    /**
     * Only URLs starting with "http" (which covers https) or absolute paths to an existing regular
     * file are accepted; anything else throws IllegalArgumentException. With autoResumePlay false
     * the track is prepared but left paused.
     */
    public void play(CommTrackBean track, Boolean autoResumePlay) {

        String webUrl = track.getTackWebUrl();

        Uri uri = null;
        if (webUrl.startsWith("http")) {
            uri = Uri.parse(webUrl);
        } else if (webUrl.startsWith("/")) {
            File file = new File(webUrl);
            if (file.isFile() && file.exists()) {
                uri = Uri.fromFile(file);
            }
        }
        if (uri == null) {
            throw new IllegalArgumentException("not support");
        }
        mPlayer.setVolume(1f);

        currentPlayUri = uri;
        MediaSource mediaSource = buildMediaSource(uri, null);
        mPlayer.prepare(mediaSource);
        //控制音乐时长
        if (Util.inferContentType(currentPlayUri) == C.TYPE_OTHER) {
            // Unknown until the source is ready: read in onPlayerStateChanged (STATE_READY).
            totalDuration = -1l;
        } else {
            // Streaming sources keep an unknown duration, and the track is marked -1 so listeners
            // see that too.
            totalDuration = -1l;
            track.setDuration(-1);
        }
        playControlAction = PLAY_CONTROL_ACTION_INIT;
        if (autoResumePlay) {
            resumePlay();
        } else {
            mPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Seconds for progressive sources only, truncated: e.g. 65400 ms gives 65; streams always
     * return 0.
     */
    public int currentPosition() {
        int position = 0;
        if (Util.inferContentType(currentPlayUri) == C.TYPE_OTHER) {
            position = (int) (mPlayer.getCurrentPosition() / 1000);
        }
        return position;
    }

    //上报播放进度
    private Handler handler;

    /**
     * Clearing pending callbacks first means repeated READY or ENDED callbacks restart a single
     * loop instead of running several in parallel. The first tick runs at once; each tick returns
     * without rescheduling once playWhenReady is false, and otherwise reschedules itself every
     * 1000 ms until the player reaches STATE_ENDED.
     */
    private void setProgress() {
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {


                if (mPlayer == null) {
                    return;
                }

                if (mPlayer.getPlayWhenReady() == false) {
                    return;
                }
                Message message = new Message();
                message.what = ControlValues.PLAY_PROGRESS;

                Bundle bundle = new Bundle();

                long duration = mPlayer.getDuration();
                long position = mPlayer.getCurrentPosition();


                if (mPlayer.getDuration() > 1000l) {

                    bundle.putString("CurrentPlayTime", ToolUtil.formatTime(position));

                    bundle.putString("RestTime", ToolUtil.formatTime(duration - position));
                    bundle.putInt("Progress", (int) (((float) (position * 100) / (float) duration)));
                } else {

                    bundle.putString("CurrentPlayTime", ToolUtil.formatTime(position));

                    // Same bundle layout as in seekTo, except isplaying is true here.
                    bundle.putString("RestTime", "未知la");
                    bundle.putInt("Progress", 0);
                }


                bundle.putString("title", currentCommTrackBean.getTrackTitle());
                bundle.putString("coverUrl", currentCommTrackBean.getTrackCoverUrlSmall());
                bundle.putString("trackId", currentCommTrackBean.getId());
                bundle.putInt("duration", (int) duration / 1000);
                bundle.putBoolean("isplaying", true);

                message.setData(bundle);
                sendMessage(ControlValues.PLAY_PROGRESS, message);

                if (mPlayer.getPlaybackState() != Player.STATE_ENDED) {
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    private void requestAudioFocus() {
        // Registers this service as the focus listener, so later focus changes arrive in
        // onAudioFocusChange.
        int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.d(TAG, "requestAudioFocus->" + result);
    }

    private void releaseAudioFocus() {
        int result = mAudioManager.abandonAudioFocus(this);
        Log.d(TAG, "abandonAudioFocusRequest->" + result);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // LOSS_TRANSIENT broadcasts the pause first and marks PAUSE_FOCUS unless the user had
        // already paused, so a later gain resumes only focus-paused playback. GAIN and
        // GAIN_TRANSIENT resume a focus pause after 500 ms, but only if the flag is still PLAY. A
        // pausePlay or stopPlay within that window changes the flag and cancels the resume. LOSS
        // stops fully, and both duck cases lower the volume to 0.3 until a gain or resumePlay
        // restores 1.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                //暂时失去焦点
                Message message1 = new Message();
                message1.what = ControlValues.MUSIC_ACTION_PAUSE;
                Bundle bundle1 = new Bundle();
                bundle1.putParcelable("currentCommTrackBean", currentCommTrackBean);
                message1.setData(bundle1);
                sendMessage(ControlValues.MUSIC_ACTION_PAUSE, message1);

                if (!playControlAction.equals(PLAY_CONTROL_ACTION_PAUSE_MANUAL)) {
                    playControlAction = PLAY_CONTROL_ACTION_PAUSE_FOCUS;
                }
                mPlayer.setPlayWhenReady(false);
                Log.d("赵", "AUDIOFOCUS_LOSS_TRANSIENT----" + playControlAction);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                //重新获得焦点
                Log.d("赵", "AUDIOFOCUS_GAIN");
                mPlayer.setVolume(1f);
                Log.d("赵", "AUDIOFOCUS_GAIN----" + playControlAction);
                if (playControlAction.equals(PLAY_CONTROL_ACTION_PAUSE_FOCUS)) {
                    playControlAction = PLAY_CONTROL_ACTION_PLAY;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (playControlAction.equals(PLAY_CONTROL_ACTION_PLAY)) {
                                mPlayer.setPlayWhenReady(true);
                            }
                        }
                    }, 500);
                } else {
                    // For a manual pause this sets playWhenReady true, and onPlayerStateChanged
                    // then pauses again; for a stopped player it has no effect until the player is
                    // prepared.
                    mPlayer.setPlayWhenReady(true);
                }
                Log.d("赵", "AUDIOFOCUS_GAIN----" + playControlAction);
                break;

            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                Log.d("赵", "AUDIOFOCUS_GAIN_TRANSIENT----" + playControlAction);
                mPlayer.setVolume(1f);
                if (playControlAction.equals(PLAY_CONTROL_ACTION_PAUSE_FOCUS)) {
                    playControlAction = PLAY_CONTROL_ACTION_PLAY;
                    Log.d("赵", "AUDIOFOCUS_GAIN_TRANSIENT----" + playControlAction);

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (playControlAction.equals(PLAY_CONTROL_ACTION_PLAY)) {
                                playControlAction = PLAY_CONTROL_ACTION_PLAY;
                                mPlayer.setPlayWhenReady(true);
                            }
                        }
                    }, 500);


                } else {
                    mPlayer.setPlayWhenReady(true);
                    Log.d("赵", "AUDIOFOCUS_GAIN_TRANSIENT----" + playControlAction);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                mPlayer.setVolume(0.3f);
                Log.d("赵", "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK----" + playControlAction);

                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d("赵", "AUDIOFOCUS_LOSS----" + playControlAction);
                stopPlay();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                //失去焦点并且允许降低音量
                mPlayer.setVolume(0.3f);
                Log.d("赵", "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK----" + playControlAction);
                break;
        }
    }
}
