/*
 * Sends the day's weather for the current city through BracketBluetoothUtils, falling back to
 * sending only the time. enable() arms it, and a location request then runs whenever the lifecycle
 * is at least STARTED. The listener built in init takes the first fix with error code 0, stops
 * locating and queries WeatherManager. ON_STOP stops locating and resets the guard so the next
 * ON_START can locate again, and ON_DESTROY releases the helper.
 */
package com.draroren.carassist.bt.home

import android.content.Context
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.draroren.carassist.bt.common.weather.Forecasts
import com.draroren.carassist.bt.common.weather.WeatherManager
import com.draroren.carassist.bt.nav.map.MyLocationHelper
import com.draroren.carassist.bt.profile.frequency.BracketBluetoothUtils

import java.util.Calendar

class WeatherReport(context: Context, private val lifecycle: Lifecycle) : LifecycleObserver {
    companion object {
        private const val TAG = "WeatherReport"
    }

    /**
     * Guard against starting location twice; it stays true after a fix stops locating, so no new
     * fix is taken until ON_STOP clears it.
     */
    private var startLocate: Boolean = false
    private var myLocationHelper: MyLocationHelper? = null
    private var enabled: Boolean = false

    init {
        myLocationHelper = MyLocationHelper(context).apply {
            setLocationListener {
                if (it != null && it.errorCode == 0) {
                    // Fixes with any other error code are ignored and locating goes on.
                    myLocationHelper?.stopLocation()
                    val currentCity = it.city
                    Log.d(TAG, "当前城市$currentCity")
                    // Midnight today in the default time zone, passed as the day to look up.
                    val cal = Calendar.getInstance().apply {
                        set(Calendar.HOUR_OF_DAY, 0)
                        set(Calendar.MINUTE, 0)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    // The last character of the city name is dropped before the query.
                    WeatherManager.queryWeather(context, currentCity.dropLast(1), cal.timeInMillis, object : WeatherManager.OnWeatherDetailReport {
                        override fun onWeather(weather: Forecasts?) {
                            if (weather != null) {
                                try {
                                    // Each temperature loses its last character before parsing, so
                                    // "21x" gives 21.0; an empty string or a non-numeric remainder
                                    // throws and is caught below.
                                    BracketBluetoothUtils.weatherToDevice(
                                        weather.tempD.substring(0, weather.tempD.length - 1).toDouble(),
                                        weather.tempN.substring(0, weather.tempN.length - 1).toDouble(),
                                        weather.numberD.toInt(), weather.numberN.toInt(),
                                        System.currentTimeMillis()
                                    )
                                } catch (ex: Exception) {
                                    Log.d(TAG, "未知错误", ex)
                                    // A parse or send failure ends the same way as a null
                                    // forecast: only the time is sent.
                                    BracketBluetoothUtils.timeToDevice()
                                }
                            } else {
                                BracketBluetoothUtils.timeToDevice()
                            }
                        }
                    })
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun start() {
        Log.d(TAG, "ON_START")
        if (enabled) {
            startLocate()
        }
    }

    fun enable() {
        enabled = true
        // If ON_START has already passed, start() will not run again until the next start, so
        // locating begins here.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            Log.d(TAG, "STARTED")
            startLocate()
        }
    }

    private fun startLocate() {
        if (startLocate) {
            return
        }
        startLocate = true
        myLocationHelper?.startLocation()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        Log.d(TAG, "ON_STOP")
        myLocationHelper?.stopLocation()
        startLocate = false
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        Log.d(TAG, "ON_DESTROY")
        myLocationHelper?.onDestory()
    }
}
