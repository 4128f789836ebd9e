/*
 * Builds one shared OkHttp client and Retrofit builder on first use, and hands out typed service
 * proxies for a given base URL. Each request passes the auth interceptor first, then the logging
 * interceptor, which logs full bodies. TLS uses SslHelper's socket factory, whose trust checks go
 * to the platform store, and hostnames are checked by the default HTTPS verifier.
 */
package com.draroren.carassist.bt.net

import android.util.Log
import com.draroren.carassist.bt.common.http.TokenUtil
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

object ApiClient {

    /**
     * A system property can override this value. authInterceptor compares it as a plain string
     * prefix, so service URLs must begin with exactly this text to carry the token.
     */
    var baseUrl: String = System.getProperty("carassist.server", "http://203.0.113.10:8990")

    private val retrofit: Retrofit.Builder

    init {
        val loggingInterceptor = HttpLoggingInterceptor { message -> logMessage(message) }
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)

        val okhttpClient: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(::authInterceptor)
            .addInterceptor(loggingInterceptor)
            .sslSocketFactory(SslHelper.socketFactory, SslHelper.DefaultTrustManager())
            .hostnameVerifier(::verifyHost)
            .build()

        retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .client(okhttpClient)
    }

    private fun logMessage(message: String) {
        // Keep the auth token out of the log
        if (message.startsWith("Authorization:", ignoreCase = true)) {
            return
        }
        Log.d("PetalRetrofit", message)
    }

    private fun verifyHost(hostname: String, sslSession: SSLSession): Boolean {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession)
    }

    // Adds the stored token only to requests sent to our own server
    private fun authInterceptor(chain: Interceptor.Chain): Response {
        val request = chain.request().run {
            if (url().toString().startsWith(ApiClient.baseUrl)) {
                newBuilder().addHeader("Authorization", TokenUtil.getToken() ?: "").build()
            } else {
                this
            }
        }
        return chain.proceed(request)
    }

    /**
     * Each call sets the URL on the shared builder and builds it, so every service reuses the one
     * OkHttp client.
     */
    fun <T> createService(url: String, service: Class<T>): T = retrofit.baseUrl(url).build().create(service)

}
