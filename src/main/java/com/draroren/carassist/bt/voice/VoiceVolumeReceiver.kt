/*
 * Turns voice-command broadcasts into changes to the music stream volume, then speaks the outcome
 * through VoiceManager.tts. The intent action picks one change: set to max, set to min, step up,
 * step down, mute, unmute, or set an exact level from an int extra. Most branches fall through to
 * a final spoken report of the current level. Stepping up while already at the top, or asking for
 * a level at or above the maximum, speaks its own message and returns early. An unknown action
 * changes nothing but still gets the final report.
 */
package com.draroren.carassist.bt.voice

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build

class VoiceVolumeReceiver : BroadcastReceiver() {
    private lateinit var mAudioManager: AudioManager
    override fun onReceive(context: Context, intent: Intent) {
        // The AudioManager is fetched again on every broadcast, so the lateinit field is always
        // set before any branch reads it.
        mAudioManager =
            context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        when (intent.action) {
            "com.voice.VOLUME_MAX.ACTION" -> mAudioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                0
            )

            "com.voice.VOLUME_MIN.ACTION" -> if (Build.VERSION.SDK_INT >= 28) mAudioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC),
                0
            ) else mAudioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC, 0, 0
            )

            "com.voice.VOLUME_UP.ACTION" -> {
                // Checking against the maximum first lets a step at the top speak a distinct
                // message instead of the generic report. FLAG_SHOW_UI makes the system volume
                // panel appear for the step.
                if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) >= mAudioManager.getStreamMaxVolume(
                        AudioManager.STREAM_MUSIC
                    )
                ) {
                    VoiceManager.tts("当前已是最大音量")
                    return
                } else mAudioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI
                )
            }

            "com.voice.VOLUME_DOWN.ACTION" -> mAudioManager.adjustStreamVolume(
                AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI
            )

            "com.voice.VOLUME_MUTE.ACTION" -> if (Build.VERSION.SDK_INT >= 23) {
                // From API 23, muting goes through ADJUST_MUTE. Older releases use setStreamMute
                // instead.
                mAudioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0
                )
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true)
            }

            "com.voice.VOLUME_UNMUTE.ACTION" -> if (Build.VERSION.SDK_INT >= 23) {
                mAudioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0
                )
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false)
            }

            "com.voice.VOLUME_NUMBER.ACTION" -> {
                // A missing extra yields 0, which the lower clamp then raises to the stream
                // minimum.
                var index =
                    intent.getIntExtra("VALUE_VOICE_VOLUME_NUMBER", 0)
                val minVolume =
                    if (Build.VERSION.SDK_INT >= 28) mAudioManager.getStreamMinVolume(
                        AudioManager.STREAM_MUSIC
                    ) else 0
                val maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                // Worked example with min 0 and max 15: a request of -3 is set to 0, 7 is set as
                // is, and 20 becomes 15 and announces the maximum. A request exactly equal to the
                // maximum also takes the maximum branch.
                if (index < minVolume) {
                    index = minVolume
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0)
                } else if (index < maxVolume) mAudioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, index, 0
                )
                else {
                    index = maxVolume
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0)
                    VoiceManager.tts("音量已调整到最大$maxVolume")
                    return
                }
            }
        }
        // Reads the volume back after the change rather than echoing the request, so the number
        // spoken is the level the system actually holds.
        VoiceManager.tts("好的，音量已调整到" + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
    }
}
