/*
 * Shows a music player panel with play/pause, previous and next buttons, a cover, the track title,
 * singer, total and elapsed time and a progress bar, all driven by PlayerProxy and
 * XiMaPlayManager. In onViewCreated it subscribes on the main thread to XiMaPlayManager's event
 * subject, and each event redraws part of the panel. A continue-play event also starts run() on
 * mHandler, which polls the progress and elapsed time once a second and reposts itself. onResume
 * redraws the panel from the current song, clicks are forwarded to PlayerProxy or obtainReward,
 * and onDestroyView stops the polling and the subscription.
 */
package cn.eltalor.carassist.brackethome.yun

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.evrirex.meishuadv.AdvertisingHelper
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean
import com.draroren.ag35.remotekey.multimedia.service.ControlValues
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager
import com.draroren.carassist.bt.common.user.UserManager
import com.draroren.carassist.bt.profile.reward.RewardFragment
import com.draroren.multimedia.PlayerProxy

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class MusicPlayFragment : RewardFragment(), View.OnClickListener, Runnable {

    /**
     * Snapshot of PlayerProxy's song list, taken in each onResume; it is null until then. The
     * play/pause button uses it to start playback when no song is current.
     */
    private var playingMusics: List<CommTrackBean>? = null
    private var musicPlayPauseImageView: ImageView? = null
    private var musicPlayPreviousImageView: View? = null
    private var musicNextImageView: View? = null
    /**
     * Captured in onSubscribe so onDestroyView can dispose it; without that, later events would
     * call requireView() after the view is gone, which throws.
     */
    private var musicEventDisposable: Disposable? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_music_play, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        musicPlayPauseImageView = view.findViewById(R.id.iv_music_play_pause)
        musicPlayPreviousImageView = view.findViewById(R.id.iv_music_play_previous)
        musicNextImageView = view.findViewById(R.id.iv_music_next)

        // Both cover views are required: if either id is missing from the layout, `!!` throws
        // here.
        val musicCoverOutImageView: ImageView = view.findViewById<ImageView>(R.id.iv_music_cover_out)!!
        val musicCoverImageView: ImageView = view.findViewById<ImageView>(R.id.iv_music_cover)!!

        musicPlayPauseImageView?.setOnClickListener(this)
        musicPlayPreviousImageView?.setOnClickListener(this)
        musicNextImageView?.setOnClickListener(this)
        musicCoverImageView.setOnClickListener(this)

        // 处理音乐响应事件
        XiMaPlayManager.getcommTrackBeanPublishSubject()?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : Observer<Int> {
            override fun onSubscribe(d: Disposable) {
                musicEventDisposable = d
            }

            override fun onNext(type: Int) {
                when (type) {
                    // playback started
                    ControlValues.MUSIC_ACTION_CONTINUE_PLAY -> {
                        musicPlayPauseImageView?.setImageResource(R.drawable.btn_music_pause)
                        val trackBean = PlayerProxy.getCurrentSong()
                        if (trackBean == null) {
                            musicPlayPauseImageView?.visibility = View.INVISIBLE
                            musicPlayPreviousImageView?.visibility = View.INVISIBLE
                            musicNextImageView?.visibility = View.INVISIBLE
                        } else {
                            if (UserManager.user?.showAdv == true) {
                                musicPlayPauseImageView?.visibility = View.INVISIBLE
                            } else {
                                musicPlayPauseImageView?.visibility = View.VISIBLE
                            }
                            musicPlayPreviousImageView?.visibility = View.VISIBLE
                            musicNextImageView?.visibility = View.VISIBLE
                        }
                        requireView().findViewById<TextView>(R.id.tv_music_title)?.text =
                                trackBean?.trackTitle ?: "未知"
                        requireView().findViewById<TextView>(R.id.tv_music_singer)?.text =
                                trackBean?.announcerName ?: "未知"
                        // Duration is in seconds, so it is scaled to milliseconds here and back
                        // again in longTimeToReadableString; a missing song gives 0 and prints
                        // "00:00".
                        requireView().findViewById<TextView>(R.id.tv_music_total_time)?.text =
                                longTimeToReadableString((trackBean?.duration ?: 0) * 1000L)
                        // Starts the once-a-second polling in run(), which keeps itself going by
                        // reposting.
                        mHandler.post(this@MusicPlayFragment)
                    }
                    // playback paused
                    ControlValues.MUSIC_ACTION_PAUSE -> {
                        musicPlayPauseImageView?.setImageResource(R.drawable.btn_music_play)
                    }
                    // refresh total duration
                    ControlValues.PLAY_PROGRESS -> {
                        requireView().findViewById<TextView>(R.id.tv_music_total_time)?.text =
                                longTimeToReadableString((PlayerProxy.getCurrentSong()?.duration ?: 0) * 1000L)
                    }
                }
            }

            // Errors and completion are only logged; either one ends the subscription, so the
            // panel stops reacting to events.
            override fun onError(e: Throwable) {
                Log.e(TAG, "onError", e)
            }

            override fun onComplete() {
                Log.e(TAG, "onComplete")
            }

        })

        // The outer cover frame depends on showAdv, while the inner cover is cleared in both
        // branches.
        if (UserManager.user?.showAdv == true) {
            musicCoverOutImageView.setImageResource(R.drawable.bg_music_ad_out)
            musicCoverImageView.setImageBitmap(null)
        } else {
            musicCoverOutImageView.setImageResource(R.drawable.bg_music_no_ad_out)
            musicCoverImageView.setImageBitmap(null)
        }
    }


    override fun onResume() {
        super.onResume()
        // Refreshed on every resume so a later play/pause click uses the current list.
        playingMusics = PlayerProxy.getPlayingSongs()
        val currentTrackBean = PlayerProxy.getCurrentSong()
        if (currentTrackBean == null) {
            musicPlayPauseImageView?.visibility = View.INVISIBLE
            musicPlayPreviousImageView?.visibility = View.INVISIBLE
            musicNextImageView?.visibility = View.INVISIBLE
        } else {
            if (UserManager.user?.showAdv == true) {
                musicPlayPauseImageView?.visibility = View.INVISIBLE
            } else {
                musicPlayPauseImageView?.visibility = View.VISIBLE
            }
            musicPlayPreviousImageView?.visibility = View.VISIBLE
            musicNextImageView?.visibility = View.VISIBLE
        }
        requireView().findViewById<TextView>(R.id.tv_music_title)?.text = currentTrackBean?.trackTitle
        requireView().findViewById<TextView>(R.id.tv_music_singer)?.text = currentTrackBean?.announcerName ?: ""
    }

    /**
     * Reads XiMaPlayManager.Progress and CurrentPlayTime rather than computing them, then reposts
     * itself after 1000 ms; it stops only when onDestroyView removes the handler's callbacks.
     */
    override fun run() {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.progress = XiMaPlayManager.Progress
        // TextUtils.isEmpty is true for both null and "", so either one shows "00:00".
        val currentTime = if (TextUtils.isEmpty(XiMaPlayManager.CurrentPlayTime)) "00:00" else XiMaPlayManager.CurrentPlayTime
        val playTimeTextView: TextView? = requireView().findViewById(R.id.tv_music_play_time)
        playTimeTextView?.text = currentTime
        mHandler.postDelayed(this, 1000)
    }

    /**
     * Minutes are not wrapped into hours: 3725000 ms gives 3725 s, then 62 minutes and 5 seconds,
     * printed as "62:05".
     */
    private fun longTimeToReadableString(totalMilliSeconds: Long): String {
        val totalSeconds = totalMilliSeconds / 1000
        val seconds = totalSeconds % 60

        val minutes = totalSeconds / 60

        val strMinutes = String.format("%02d", minutes)
        val strSeconds = String.format("%02d", seconds)

        return "$strMinutes:$strSeconds"
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // With no current song, this starts the saved list, and does nothing if that list is
            // null. Otherwise it toggles between pause and resume based on getPlaying().
            R.id.iv_music_play_pause -> {
                if (PlayerProxy.getCurrentSong() == null) {
                    playingMusics?.let {
                        PlayerProxy.playSongs(
                                it, false
                        )
                    }
                } else {
                    if (PlayerProxy.getPlaying()) {
                        PlayerProxy.pausePlay()
                    } else {
                        PlayerProxy.resumePlay()
                    }
                }
            }
            R.id.iv_music_play_previous -> {
                PlayerProxy.previousPlay()
            }
            R.id.iv_music_next -> {
                PlayerProxy.nextPlay()
            }
            // When showAdv is true, the cover starts the reward flow from RewardFragment.
            // Otherwise it opens the player UI only when PlayerProxy has songs, and shows a toast
            // if it has none.
            R.id.iv_music_cover -> {
                if (UserManager.user?.showAdv == true) {
                    obtainReward()
                } else {
                    if (!PlayerProxy.getPlayingSongs().isNullOrEmpty()) {
                        PlayerProxy.showUi()
                    } else {
                        Toast.makeText(requireActivity(), "当前没有播放内容", Toast.LENGTH_SHORT)
                                .show()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AdvertisingHelper.destroyRewarded(requireActivity())

        // A null token removes every pending callback and message, which ends the run() loop
        // before the event subscription is disposed.
        mHandler.removeCallbacksAndMessages(null)
        musicEventDisposable?.dispose()
    }

    companion object {
        const val TAG = "MusicPlayFragment"
    }
}
