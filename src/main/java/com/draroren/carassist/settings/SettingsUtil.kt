/*
 * Holds the app's on/off settings as Boolean properties stored in a private SharedPreferences
 * file, plus one flag kept only in memory. init must run before any stored property is read or
 * written, because the lateinit field is set nowhere else. Setters save with apply(), which
 * updates the in-memory preferences at once and writes to disk in the background. The screen and
 * wake-up setters also post an event on the default EventBus so subscribers can react to the
 * change.
 */
package com.draroren.carassist.settings

import android.content.Context
import android.content.SharedPreferences

import org.greenrobot.eventbus.EventBus

object SettingsUtil {
    private const val SCREEN_ALWAYS_ON = "screen_always_on"
    private const val VOICE_WAKEUP = "voice_wakeup"
    private const val AUTO_HELLO = "auto_hello"
    private const val QUERY_DIAL = "query_dial"
    private const val AUTO_STARTUP = "auto_startup"
    private const val AUTO_ENABLE_BLUETOOTH = "auto_enable_bluetooth"
    private const val ENABLE_WAKEUP_BACKGROUND = "enable_wakeup_background"
    private const val ENABLE_VOICE_INCOMING_PHONE = "enable_voice_incoming_phone"

    /**
     * Assigned only by init; touching any preference-backed property before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mSharedPreferences: SharedPreferences

    fun init(context: Context) {
        // The file name is the package name plus ".Settings", so a package named a.b stores its
        // settings in a.b.Settings.
        mSharedPreferences = context.getSharedPreferences("${context.packageName}.Settings", Context.MODE_PRIVATE)
    }

    /**
     * Reads true when the key has never been written; the other stored flags follow the same
     * default except enableVoiceIncomingPhone.
     */
    var screenAlwaysOn: Boolean
        get() = mSharedPreferences.getBoolean(SCREEN_ALWAYS_ON, true)
        set(value) {
            mSharedPreferences.edit().putBoolean(SCREEN_ALWAYS_ON, value).apply()
            // Posted after apply(), so a subscriber that reads screenAlwaysOn while handling the
            // event already sees the new value.
            EventBus.getDefault().post(ScreenStatusMessageEvent(value))
        }

    // Kept in memory only, not persisted
    var voiceWakeup: Boolean = true
        set(value) {
            field = value
            // Posted on every assignment, even when the new value equals the old one.
            EventBus.getDefault().post(EnableWakeMessageEvent(value))
        }

    var autoHello: Boolean
        get() = mSharedPreferences.getBoolean(AUTO_HELLO, true)
        set(value) {
            mSharedPreferences.edit().putBoolean(AUTO_HELLO, value).apply()
        }

    var queryDial: Boolean
        get() = mSharedPreferences.getBoolean(QUERY_DIAL, true)
        set(value) {
            mSharedPreferences.edit().putBoolean(QUERY_DIAL, value).apply()
        }

    var autoStartup: Boolean
        get() = mSharedPreferences.getBoolean(AUTO_STARTUP, true)
        set(value) {
            mSharedPreferences.edit().putBoolean(AUTO_STARTUP, value).apply()
        }

    var autoEnableBluetooth: Boolean
        get() = mSharedPreferences.getBoolean(AUTO_ENABLE_BLUETOOTH, true)
        set(value) {
            mSharedPreferences.edit().putBoolean(AUTO_ENABLE_BLUETOOTH, value).apply()
        }

    var enableWakeupBackground: Boolean
        get() = mSharedPreferences.getBoolean(ENABLE_WAKEUP_BACKGROUND, true)
        set(value) {
            mSharedPreferences.edit().putBoolean(ENABLE_WAKEUP_BACKGROUND, value).apply()
        }

    /**
     * Unlike the other stored flags, this one reads false until it is set.
     */
    var enableVoiceIncomingPhone: Boolean
        get() = mSharedPreferences.getBoolean(ENABLE_VOICE_INCOMING_PHONE, false)
        set(value) {
            mSharedPreferences.edit().putBoolean(ENABLE_VOICE_INCOMING_PHONE, value).apply()
        }

    /**
     * Payloads for EventBus subscribers, built by the screenAlwaysOn and voiceWakeup setters from
     * the value just assigned.
     */
    data class ScreenStatusMessageEvent(var screenOn: Boolean)
    data class EnableWakeMessageEvent(var enable: Boolean)
}
