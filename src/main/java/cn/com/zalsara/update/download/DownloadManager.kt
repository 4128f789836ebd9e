/*
 * Downloads a URL to a local file over HTTP and reports each stage to an optional
 * DownloadListener. The request runs asynchronously on OkHttp's threads. A network interceptor
 * swaps the response body for ProgressResponseBody, so the copy loop in onResponse pulls bytes
 * through a counting source that emits progress while the file is written. Every listener callback
 * except onNetworkStart is posted to one main-thread Handler. Failures map to -1 for a failed
 * request, -2 for an error while copying, and the negated status code for an unsuccessful HTTP
 * response.
 */
package cn.com.zalsara.update.download

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.math.roundToInt
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.Okio

/**
 * DownloadManager downloads files
 * Using okhttp
 * Loading status is notified through DownloadListener on the main thread
 */
object DownloadManager : Downloadable {

    private const val TAG = "DownloadManager"

    /**
     * All posted callbacks share this one main-looper queue, so progress updates queued during the
     * copy run before the finish callback queued after it.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    fun getMainHandler(): Handler = mHandler

    override fun downLoad(
        content: Context,
        url: String,
        downloadListener: DownloadListener?
    ) {
        val parent = content.cacheDir
        val fileName = url.substring(url.lastIndexOf("/") + 1)
        val fullPath = File(parent, fileName).absolutePath
        downLoad(url, fullPath, downloadListener)
    }


    override fun downLoad(url: String, path: String, downloadListener: DownloadListener?) {
        // Runs on the caller's thread, unlike the later callbacks.
        downloadListener?.onNetworkStart()

        Log.d(TAG, "Begin to download $url to $path")

        // Each call builds its own client, whose interceptor wraps the body with this call's
        // listener, so progress goes only to the listener of its own download.
        val client =
            OkHttpClient.Builder().addNetworkInterceptor(Interceptor { chain ->
                val originalResponse = chain.proceed(chain.request())
                originalResponse.newBuilder()
                    .body(ProgressResponseBody(originalResponse.body()!!, downloadListener))
                    .build()
            }).build()

        client.newCall(Request.Builder().url(url).build())
            .enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e(TAG, "Http failed!", e)
                    mHandler.post { downloadListener?.onDownloadFail(-1) }
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.isSuccessful) {
                        Log.d(TAG, "Http onResponse ok")
                        mHandler.post { downloadListener?.onDownloadStart() }
                        val buf = ByteArray(2048)
                        //上面定义了用于定义每次读取到的文件缓存，大小为2k
                        var len: Int
                        var bis: InputStream? = null
                        var fos: OutputStream? = null
                        try {
                            fos = BufferedOutputStream(FileOutputStream(File(path)))
                            bis = BufferedInputStream(response.body()?.byteStream())
                            // Each read pulls through ProgressResponseBody, which emits the
                            // progress updates while the file is written.
                            while (bis.read(buf).also { len = it } != -1) {
                                fos.write(buf, 0, len)
                            }
                            // Moves the buffered bytes into the file before the finish callback is
                            // queued; the streams are closed afterwards in finally.
                            fos.flush()
                            Log.d(TAG, "Download finished1@$path")
                            mHandler.post { downloadListener?.onDownloadFinish(path) }
                        } catch (e: Exception) {
                            Log.e(TAG, "Http unknown error@${e.message}")
                            mHandler.post { downloadListener?.onDownloadFail(-2) }
                        } finally {
                            bis?.close()
                            fos?.close()
                        }
                    } else {
                        Log.e(TAG, "Http onResponse error@${response.code()}")
                        mHandler.post { downloadListener?.onDownloadFail(-response.code()) }
                        response.close()
                    }
                }

            })
    }

    internal class ProgressResponseBody constructor(
        private val responseBody: ResponseBody,
        var progressListener: DownloadListener?
    ) : ResponseBody() {
        private var bufferedSource: BufferedSource? = null

        override fun contentType(): MediaType? {
            return responseBody.contentType()
        }

        override fun contentLength(): Long {
            return responseBody.contentLength()
        }

        override fun source(): BufferedSource {
            // Wraps the source once and caches it, so repeated calls share one counter instead of
            // restarting totalBytesRead.
            if (null == bufferedSource) {
                bufferedSource = Okio.buffer(source(responseBody.source()))
            }
            return bufferedSource!!
        }

        private fun source(source: Source): Source {
            return object : ForwardingSource(source) {
                var totalBytesRead = 0L
                override fun read(sink: Buffer, byteCount: Long): Long {
                    val bytesRead = super.read(sink, byteCount)
                    totalBytesRead += if (bytesRead == -1L) 0 else bytesRead
                    if (bytesRead != -1L) {
                        // Computes progress in tenths of a percent, rounded, then divides by 10
                        // for one decimal: 512 of 2048 bytes gives 250, so 25.0.
                        val p = totalBytesRead * 1000.0f / responseBody.contentLength()
                        val percent = p.roundToInt().toFloat() / 10.0f
                        // Posts only when progress has risen by at least 0.1 since the last post.
                        // lastProgress starts at -1, so the first read always posts.
                        if (percent - lastProgress >= 0.1) {
                            Log.v(TAG, "Download@$percent")
                            mHandler.post { progressListener?.onDownloadProgress(percent) }
                            lastProgress = percent
                        }
                    }
                    return bytesRead
                }
            }
        }

        var lastProgress = -1f

    }
}
