/*
 * Gives voice-driven code one entry point for music playback, built on XiMaPlayManager for the
 * track list and transport, and MultimediaFTPutil for searching, random picks and collecting. init
 * must run first; before that the nullable helpers make most calls silent no-ops. Transport
 * controls act only while a current track exists. The player screen opens only when requested and
 * the top scene is not "SCENE_NAME_NAV". Search results are posted to the main thread.
 */
package com.draroren.multimedia

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.draroren.ag35.remotekey.multimedia.MusicplayerUtil
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean
import com.draroren.ag35.remotekey.multimedia.service.MultimediaFTPutil
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3
import com.draroren.carassist.bt.voice.VoiceManager
import com.draroren.carassist.bt.voice.scene.SceneManager

import java.util.Random

object PlayerProxy {

    private const val TAG = "PlayerProxy"
    /**
     * playMode forwards whatever int it receives unchanged to setRecycleWay.
     */
    const val PLAY_MODE_RANDOM_BROADCAST = 2001
    const val PLAY_MODE_ORDER_PLAYBACK = 2002
    const val PLAY_MODE_SINGLES_REPEAT = 2003

    /**
     * Null until init; the later startActivity calls go through ?. on it.
     */
    private var mContext: Context? = null
    private var mXiMaPlayManager: XiMaPlayManager? = null
    var multimediaFTPutil: MultimediaFTPutil? = null

    /**
     * Bound to the main looper so play delivers its callback on the main thread.
     */
    private var mHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Read from the XiMaPlayManager class rather than mXiMaPlayManager, so it does not go through
     * init; it serves as the guard for the transport controls.
     */
    fun getCurrentSong() = XiMaPlayManager.currentCommTrackBean

    fun getPlayingSongs() = mXiMaPlayManager?.getCurrentTracks()

    /**
     * True only when currentBeanPlaying is exactly 1; false when init has not run.
     */
    fun getPlaying() = mXiMaPlayManager?.currentBeanPlaying == 1

    fun init(activity: Activity) {
        // Keeps the application context, which is used to start the player screen.
        mContext = activity.applicationContext
        MusicplayerUtil.getInstance().setApplication(activity.application)
        MusicplayerUtil.getInstance().initXimaLaya()
        mXiMaPlayManager = XiMaPlayManager.getInstance(activity.applicationContext)
        // Each init call creates a new MultimediaFTPutil, replacing the previous one.
        multimediaFTPutil = MultimediaFTPutil(activity.applicationContext)
    }

    /**
     * 播放一堆歌曲
     */
    fun playSongs(songs: List<CommTrackBean>? = null, showPlayUi: Boolean = true) {
        // A null or empty list asks for a random song, and the screen is suppressed while the nav
        // scene is on top. The early return keeps the manager's track list untouched.
        if (songs.isNullOrEmpty()) {
            Log.d(TAG, "随便听听！")
            multimediaFTPutil?.randomGiveMeASong(
                showPlayUi && SceneManager.top()?.name != "SCENE_NAME_NAV"
            )
            return
        }
        // The first song's type and source are applied to the whole list before song 0 starts.
        songs.first().let {
            mXiMaPlayManager?.setCurrentTracks(
                songs, it.type, it.source, "",
                "TOUCH_TYPE_VOICE"
            )
        }
        playCommTrack(songs[0], showPlayUi)
    }

    /**
     * 播放一首歌
     */
    private fun playCommTrack(song: CommTrackBean, showPlayUi: Boolean = true) {
        mXiMaPlayManager?.playTrack(song, song.type, song.source)
        if (showPlayUi && SceneManager.top()?.name != "SCENE_NAME_NAV") {
            // The application context needs NEW_TASK to start an activity; the song travels as the
            // "item" extra.
            Intent(mContext, MusicPlayerActivity3::class.java).let {
                it.putExtra("item", song)
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mContext?.startActivity(it)
            }
        }
    }

    fun showUi() {
        // Unlike playCommTrack, this ignores the scene and passes the current bean even when it is
        // null.
        Intent(mContext, MusicPlayerActivity3::class.java).let {
            it.putExtra("item", XiMaPlayManager.currentCommTrackBean)
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext?.startActivity(it)
        }
    }

    /**
     * 搜索歌曲
     */
    fun play(
        key: String, type: String, showPlayUi: Boolean = true,
        callback: (Int) -> Unit
    ) {
        Log.d(TAG, "search key:$key type:$type")
        // Before init this block is skipped and callback is never called.
        multimediaFTPutil?.let {
            val back =
                MultimediaFTPutil.ResponseCallBack { code, msg ->
                    Log.d(TAG, "Search-> $msg @$code")
                    mHandler.post { callback(code) }
                }
            it.getSearchlist(
                key,
                type,
                back,
                showPlayUi && SceneManager.top()?.name != "SCENE_NAME_NAV"
            )
        }
    }

    fun resumePlay() {
        // Every transport method below, except randomPlay, does nothing while no current song is
        // set.
        if (getCurrentSong() != null) mXiMaPlayManager?.actionContinuePlay("TOUCH_TYPE_VOICE")
    }

    fun pausePlay() {
        if (getCurrentSong() != null) mXiMaPlayManager?.actionPause("TOUCH_TYPE_VOICE")
    }

    fun previousPlay() {
        // Step -1 moves back one track and step 1 in nextPlay moves forward one.
        if (getCurrentSong() != null) mXiMaPlayManager?.foundTheplayStepTrack(
            -1,
            "TOUCH_TYPE_VOICE"
        )
    }

    fun nextPlay() {
        if (getCurrentSong() != null) mXiMaPlayManager?.foundTheplayStepTrack(
            1,
            "TOUCH_TYPE_VOICE"
        )
    }

    fun randomPlay() {
        val size = getPlayingSongs()?.size ?: 0
        // The size check avoids nextInt(0), which throws; with 5 tracks the index is 0 to 4.
        if (size > 0) multimediaFTPutil?.randomPlayInCurrentList(Random().nextInt(size))
    }

    fun stopPlay() {
        if (getCurrentSong() != null) mXiMaPlayManager?.actionStop()
    }

    fun replay() {
        // Seeks to "0", passed as a string, which restarts the current track.
        if (getCurrentSong() != null) mXiMaPlayManager?.actionSeekbarPlay(
            "0",
            "TOUCH_TYPE_VOICE"
        )
    }

    fun qqMusicInstalled(context: Context) =
        MultimediaFTPutil.checkAPP(context, "com.tencent.qqmusic")

    fun collect(collect: Boolean) {
        if (getCurrentSong() != null) {
            multimediaFTPutil?.collect(collect) { code, msg ->
                Log.d(TAG, "collect $msg with code $code")
                // Code 1 speaks a fixed confirmation; any other code speaks the msg returned by
                // the callback.
                if (code == 1) {
                    if (collect) VoiceManager.tts("已收藏")
                    else VoiceManager.tts("已取消收藏")
                } else {
                    VoiceManager.tts(msg)
                }
            }
        }
    }

    /**
     * @param mode 播放模式
     */
    fun playMode(mode: Int) {
        // Not guarded by a current song, unlike the transport controls.
        mXiMaPlayManager?.setRecycleWay(mode)
    }

    fun destroy() {
        // Only the music service is closed; mContext and both helpers stay set.
        MusicplayerUtil.getInstance().closeMusicService()
    }
}
