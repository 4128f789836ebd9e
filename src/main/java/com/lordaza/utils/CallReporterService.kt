/*
 * Announces incoming calls by speech while it runs. It listens for call state changes, looks the
 * caller up in a number-to-name map loaded from contacts at creation, speaks the name or number,
 * and then starts the default ringtone. Clients bind through LocalBinder to reach the service and
 * set voiceIncomingPhone, which must be true for any announcement. The ringing flag is set on
 * ringing and cleared on off-hook, idle and destroy; the delayed runnable and the TTS end callback
 * both check it, so nothing plays once the call is answered or gone.
 */
package com.lordaza.utils

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.provider.ContactsContract
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import com.draroren.carassist.bt.voice.VoiceManager
import java.util.HashMap

class CallReporterService : Service() {
    companion object {
        const val TAG = "CallReporterService"
    }
    private var mTelephonyManager: TelephonyManager? = null
    private var mAudioManager: AudioManager? = null
    private var mNotificationManager: NotificationManager? = null
    private var mediaPlayer: MediaPlayer? = null
    private var ringing = false
    /**
     * Keys are numbers exactly as stored in contacts, and callReporter looks them up by exact
     * string match, so a number formatted differently from the incoming one finds no name.
     */
    private val numberNameMap = HashMap<String, String>()
    /**
     * Holds the ring volume saved before muting; it is restored after speech ends, or straight
     * away if the call stops ringing within the delay.
     */
    private var currentVolume: Int = 0
    private val binder = LocalBinder()
    private val mHandler = Handler()

    var voiceIncomingPhone = false

    override fun onCreate() {
        super.onCreate()
        mAudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mTelephonyManager = getSystemService(Service.TELEPHONY_SERVICE) as TelephonyManager
        // Call states arrive through phoneStateListener from here until onDestroy passes
        // LISTEN_NONE.
        mTelephonyManager!!.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        initContactList(this)
    }

    private var phoneStateListener: PhoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            super.onCallStateChanged(state, phoneNumber)
            Log.d(TAG, "phoneNumber:$phoneNumber , state:$state")
            when (state) {
                TelephonyManager.CALL_STATE_RINGING -> {
                    ringing = true
                    // ringing is set even when announcements are off, so off-hook and idle
                    // handling stays the same either way.
                    if (!voiceIncomingPhone) return
                    // Below API 23 this check is treated as passed; from API 23 on, announcing
                    // needs Do Not Disturb access granted to the app.
                    var isDND = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mNotificationManager?.isNotificationPolicyAccessGranted ?: false
                    } else true
                    Log.d(TAG, "Do Not Disturb:$isDND")
                    if (isDND) {
                        // A null number skips the announcement and leaves the ring volume
                        // untouched.
                        phoneNumber?.let {
                            // The ring stream is muted so the ringtone does not sound over the
                            // speech.
                            currentVolume = mAudioManager?.getStreamVolume(AudioManager.STREAM_RING) ?: 0
                            mAudioManager?.setStreamVolume(
                                AudioManager.STREAM_RING,
                                0,
                                0
                            )
                            // After one second, a phone that is still ringing gets its caller
                            // announced; otherwise the saved volume is restored at once.
                            val runnable = Runnable {
                                if (ringing) callReporter(it)
                                else mAudioManager?.setStreamVolume(AudioManager.STREAM_RING, currentVolume, 0)
                            }
                            mHandler.postDelayed(runnable, 1000)
                        }
                    }
                }
                TelephonyManager.CALL_STATE_OFFHOOK -> {
                    ringing = false
                    // Both off-hook and idle stop and free any ringtone started after an
                    // announcement.
                    mediaPlayer?.stop()
                    mediaPlayer?.release()
                    mediaPlayer = null
                }
                TelephonyManager.CALL_STATE_IDLE -> {
                    ringing = false
                    mediaPlayer?.stop()
                    mediaPlayer?.release()
                    mediaPlayer = null
                }
            }
        }

    }

    private fun callReporter(phoneNumber: String) {
        val contact = numberNameMap[phoneNumber]
        // A known contact name is repeated ten times and an unknown number five times, each
        // followed by the same suffix.
        val content = if (contact != null) {
            "${contact}来电，" +
                    "${contact}来电，" +
                    "${contact}来电，" +
                    "${contact}来电，" +
                    "${contact}来电，" +
                    "${contact}来电，" +
                    "${contact}来电，" +
                    "${contact}来电，" +
                    "${contact}来电，" +
                    "${contact}来电"
        } else {
            "${phoneNumber}来电，" +
                    "${phoneNumber}来电，" +
                    "${phoneNumber}来电，" +
                    "${phoneNumber}来电，" +
                    "${phoneNumber}来电"
        }
        VoiceManager.tts(content, "_ring", object : VoiceManager.OnTtsResultListener() {
            override fun onTtsEnd() {
                // The volume is restored before the ringing check, so it comes back even if the
                // call ended during the speech.
                mAudioManager?.setStreamVolume(AudioManager.STREAM_RING, currentVolume, 0)
                if (!ringing) return
                //播放铃声
                val url = RingtoneManager.getActualDefaultRingtoneUri(
                    this@CallReporterService,
                    RingtoneManager.TYPE_RINGTONE
                )
                // The default ringtone loops until off-hook, idle or onDestroy stops it.
                mediaPlayer = MediaPlayer.create(this@CallReporterService, url)
                mediaPlayer?.isLooping = true
                mediaPlayer?.start()
            }
        })
    }

    private fun initContactList(context: Context) {
        try {
            val cursor: Cursor? = context.contentResolver?.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                ), null, null, null
            )
            // Clearing first means a reload replaces the map; for duplicate numbers, the last row
            // read wins.
            numberNameMap.clear()
            while (cursor?.moveToNext() == true) {
                val name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                val phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                numberNameMap[phone] = name
            }
            cursor?.close()
        } catch (e: Exception) {
            // A failure is only logged, and callers missing from the map are then announced by
            // number.
            Log.w(TAG, "", e)
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onDestroy() {
        super.onDestroy()
        mTelephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        ringing = false
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
    }

    inner class LocalBinder : Binder() {
        val service get() = this@CallReporterService
    }
}
