/*
 * Creates Retrofit services that share one OkHttp client and parse responses with Gson. Requests
 * whose URL starts with URL get the token and device and app headers. After that, every request is
 * logged with its full body, with the Authorization value redacted. appVersion must be set before
 * the first such request, and before writePhoneInfo runs. It also builds multipart bodies from
 * form fields and files for upload calls.
 */
package com.draroren.carassist.bt.common.http

import android.os.Build
import android.util.Log

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitManager {
    /**
     * A const, so it can be spliced into the annotation paths of the service interfaces.
     */
    const val Deploy_Path = "/xiaoyun"

    var URL = "http://203.0.113.10:8990"


    lateinit var appVersion: String

    private val mRetrofitBuilder = Retrofit.Builder().apply {
        val interceptor = HttpLoggingInterceptor {
            Log.d("PetalRetrofit", it)
        }.apply {
            level = HttpLoggingInterceptor.Level.BODY
            redactHeader("Authorization")
        }

        client(OkHttpClient.Builder()
            .addInterceptor {
                var request = it.request()
                // The prefix check keeps the token and device headers off requests to other hosts,
                // such as absolute URLs passed to download.
                if (request.url().toString().startsWith(URL)) {
                    request = request.newBuilder()
                        .addHeader("Authorization", TokenUtil.getToken() ?: "")
                        .addHeader("platform", "Android")
                        .addHeader("phone-brand", Build.BRAND)
                        .addHeader("phone-model", Build.MODEL)
                        .addHeader("phone-board", Build.BOARD)
                        .addHeader("phone-incremental", Build.VERSION.INCREMENTAL)
                        .addHeader("os-version", Build.VERSION.RELEASE)
                        .addHeader("app-version", appVersion)
                        .build()
                }

                it.proceed(request)
            }
            .addInterceptor(interceptor)
            .build())

        addConverterFactory(GsonConverterFactory.create())
    }

    /**
     * Sets the base URL on the shared builder and builds a new Retrofit instance on every call.
     */
    fun <T> createService(url: String, service: Class<T>): T = mRetrofitBuilder
        .baseUrl(url)
        .build()
        .create(service)

    /**
     * 使用官方提供的 MultipartBody.Builder 来构建复杂的 Multipart 请求body
     * RequestBody 是okhttp3中提供的类， 他的内部提供了多个方法来让我们将对象或者文件转化为RequestBody
     * 以便于我们用于服务器请求参数的类型
     */

    @JvmStatic
    fun buildFileUploadRequestBody(
        parameters: Map<String, String>, files: Map<String, File>
    ): RequestBody {
        val builder = MultipartBody.Builder()
        // add another part within the multipart request

        for (item in parameters) {
            builder.addFormDataPart(item.key, item.value)
        }

        // Each file becomes a part named by its map key, carrying the file's own name and a
        // multipart/form-data content type.
        for (item in files) {
            builder.addFormDataPart(
                item.key, item.value.name, RequestBody.create(
                    MediaType.parse("multipart/form-data"), item.value
                )
            )
        }

        return builder.build()
    }
}
