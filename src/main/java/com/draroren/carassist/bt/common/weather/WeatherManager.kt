package com.draroren.carassist.bt.common.weather

import android.content.Context
import com.draroren.carassist.bt.common.http.BaseResponse
import com.draroren.carassist.bt.common.http.RetrofitManager
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Asks the app server for a city's forecast of one day.
 */
object WeatherManager {

    interface OnWeatherDetailReport {
        /** The forecast, or null when the server has none or cannot be reached. */
        fun onWeather(weather: Forecasts?)
    }

    class ForecastsResponse : BaseResponse() {
        @SerializedName("data")
        var data: Forecasts? = null
    }

    interface WeatherService {
        @GET("/xiaoyun/api/weather/{city}/{date}/")
        fun forecast(@Path("city") city: String, @Path("date") date: Long): Call<ForecastsResponse>
    }

    /**
     * [date] is the day's midnight in milliseconds. The listener runs on the main thread.
     */
    fun queryWeather(context: Context, city: String, date: Long, listener: OnWeatherDetailReport) {
        RetrofitManager.createService(RetrofitManager.URL, WeatherService::class.java)
            .forecast(city, date)
            .enqueue(object : Callback<ForecastsResponse> {
                override fun onResponse(call: Call<ForecastsResponse>, response: Response<ForecastsResponse>) {
                    val body = response.body()
                    listener.onWeather(if (response.isSuccessful && body?.code == 0) body.data else null)
                }

                override fun onFailure(call: Call<ForecastsResponse>, t: Throwable) {
                    listener.onWeather(null)
                }
            })
    }
}
