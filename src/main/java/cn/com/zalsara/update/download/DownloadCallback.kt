/*
 * Streams a successful OkHttp response body into the file at path, on the thread that delivers the
 * callback, and reports each stage to an optional listener. Every listener call is posted to
 * DownloadManager's main handler, so listeners never run on the network thread. A successful
 * response reports start and then either finish with the path or a failure code. A transport
 * failure reports -1, any exception while writing reports -2, and a non-success response reports
 * the negated HTTP status.
 */
package cn.com.zalsara.update.download

import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class DownloadCallback(private val listener: DownloadListener?, private val path: String) : Callback {

    companion object {

        private const val CODE_ERROR = -1

        private const val CODE_EXCEPTION = -2

        private const val BUFFER_SIZE = 2048
    }

    override fun onFailure(call: Call, e: IOException) {
        Log.e("DownloadManager", "Http failed!", e)

        DownloadManager.getMainHandler().post {
            notifyError(listener)
        }
    }

    private fun notifyError(listener: DownloadListener?) {
        listener?.onDownloadFail(CODE_ERROR)
    }

    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            Log.d("DownloadManager", "Http onResponse ok")

            DownloadManager.getMainHandler().post {
                notifyConnected(listener)
            }

            val buffer = ByteArray(BUFFER_SIZE)
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                val file = File(path)
                val fileOutputStream = FileOutputStream(file)
                outputStream = BufferedOutputStream(fileOutputStream)
                // A null body throws here and is reported through the catch as -2.
                val responseBody = response.body()!!
                val byteStream = responseBody.byteStream()
                inputStream = BufferedInputStream(byteStream)

                var len = 0
                // read returns -1 at end of stream, so only chunks of real length are written.
                while (len != -1) {
                    len = inputStream.read(buffer)
                    if (len != -1) {
                        outputStream.write(buffer, 0, len)
                    }
                }

                // Flushing before the success post pushes the buffered bytes to the file before
                // the listener is told the download finished.
                outputStream.flush()

                Log.d("DownloadManager", "Download finished1@" + path)

                DownloadManager.getMainHandler().post {
                    notifySuccess(listener, path)
                }
            } catch (e: Exception) {
                Log.e("DownloadManager", "Http unknown error@" + e.message)

                DownloadManager.getMainHandler().post {
                    notifyUnknownError(listener)
                }
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } else {
            Log.e("DownloadManager", "Http onResponse error@" + response.code())

            DownloadManager.getMainHandler().post {
                notifyResponseError(listener, response)
            }
            // This branch never reads the body, so the response is closed here to release it.
            response.close()
        }
    }

    private fun notifyConnected(listener: DownloadListener?) {
        listener?.onDownloadStart()
    }

    private fun notifySuccess(listener: DownloadListener?, path: String) {
        listener?.onDownloadFinish(path)
    }

    private fun notifyUnknownError(listener: DownloadListener?) {
        listener?.onDownloadFail(CODE_EXCEPTION)
    }

    private fun notifyResponseError(listener: DownloadListener?, response: Response) {
        // For example, a 404 response is reported as -404, which keeps it apart from -1 and -2.
        listener?.onDownloadFail(-response.code())
    }
}
