/*
 * Connects the update library's check-and-download callback to the app's backend. A check posts an
 * UpgradeRequest built from the package name through Retrofit. UpgradeCallback then turns the
 * asynchronous reply into CheckResultData, a null result or an error code on the listener.
 * Downloads go to the cache directory through DownloadManager.
 */
package com.draroren.carassist.bt.profile.update

import android.content.Context
import cn.com.zalsara.update.UpdateInstaller
import cn.com.zalsara.update.check.CheckResultData
import cn.com.zalsara.update.check.CheckResultListener
import cn.com.zalsara.update.download.DownloadListener
import cn.com.zalsara.update.download.DownloadManager
import com.draroren.carassist.bt.net.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File

class UpdateProvider(
    private val context: Context
) : UpdateInstaller.UpdateCallback {

    /**
     * This starts the version check, and the listener hears back only once the enqueued call
     * completes.
     */
    override fun setResultListener(listener: CheckResultListener?) {
        val api = ApiClient.createService(ApiClient.baseUrl, UpgradeApi::class.java)
        api.checkUpgrade(
            UpgradeRequest(
                appId = context.packageName,
                platform = "android",
                channel = "official",
                identification = "---"
            )
        ).enqueue(UpgradeCallback(listener))
    }

    override fun download(content: Context, url: String, callback: DownloadListener?) {
        // The file name is the text after the last slash, so a/b/app.apk saves as
        // cacheDir/app.apk; a URL with no slash keeps its whole text because lastIndexOf returns
        // -1.
        val dest = File(content.cacheDir, url.substring(url.lastIndexOf("/") + 1)).absolutePath
        downloadFile(url, dest, callback)
    }

    fun downloadFile(url: String, path: String, callback: DownloadListener?) {
        DownloadManager.downloadTo(url, path, callback)
    }

    class UpgradeCallback(
        private val listener: CheckResultListener?,
    ) : Callback<UpgradeResponse> {

        override fun onResponse(call: Call<UpgradeResponse>, response: Response<UpgradeResponse>) {
            // A non-2xx status is handled the same as an empty body.
            val responseData = if (response.isSuccessful) {
                response.body()
            } else {
                null
            }
            // A missing body goes to onResult as null, not to onError.
            if (responseData == null) {
                listener?.onResult(null)
            } else if (responseData.code == 0) {
                val data = responseData.data
                // A zero code without data reports onError(0); with a null listener nothing is
                // reported.
                if (data == null || listener == null) {
                    listener?.onError(responseData.code)
                } else {
                    listener.onResult(
                        CheckResultData(
                            url = data.url,
                            versionCode = data.versionCode,
                            versionName = data.versionName,
                            versionDesc = data.desc,
                            apkSize = -1L,
                            md5 = data.md5,
                            forceUpdate = data.forceUpdate,
                            setting = data.appStoreUrl
                        )
                    )
                }
            } else {
                // Any non-zero server code also gives a null result rather than an error.
                listener?.onResult(null)
            }
        }

        override fun onFailure(call: Call<UpgradeResponse>, t: Throwable) {
            // Transport failures always report the fixed code -1.
            listener?.onError(-1)
        }
    }
}
