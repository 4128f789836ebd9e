/*
 * Checks a remote service for a newer app build and downloads it for an update manager.
 * checkUpdate posts an UpgradeRequest with the app's package name through a Retrofit service and
 * answers later on the OnCheckListener. It maps the response data into a CheckResultData, with a
 * download URL chosen by device manufacturer. The context-based downLoad turns the URL into a
 * cache file path and passes it to the path-based overload, which hands off to DownloadManager.
 */
package com.draroren.carassist.bt.profile.upgrade

import android.content.Context
import android.os.Build
import cn.com.zalsara.update.UpdateManager
import cn.com.zalsara.update.check.CheckResultData
import cn.com.zalsara.update.check.OnCheckListener
import cn.com.zalsara.update.download.DownloadListener
import cn.com.zalsara.update.download.DownloadManager
import com.draroren.carassist.bt.common.http.RetrofitManager
import java.io.File
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class YunUpgrade(private val context: Context) : UpdateManager.Upgradeable {
    override fun checkUpdate(onCheckListener: OnCheckListener?) {
        val service = RetrofitManager.createService(RetrofitManager.URL, UpdateService::class.java)
        val packageName = context.packageName
        val request = UpgradeRequest(packageName, "android", "official", "---")
        // enqueue makes the call asynchronous, so checkUpdate returns before any listener method
        // runs.
        service.check(request).enqueue(object : Callback<UpgradeResponse> {
            override fun onResponse(
                call: Call<UpgradeResponse>,
                response: Response<UpgradeResponse>
            ) {
                // A filled result needs HTTP success, a non-null body, code 0 and non-null data; a
                // non-zero code, a failed status or a null body each report onCheckListener(null).
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        if (body.code == 0) {
                            val data = body.data
                            if (data != null) {
                                // 按手机厂商选择对应的下载地址
                                val downloadUrl =
                                    if (Build.MANUFACTURER.lowercase(Locale.ROOT)
                                            .contains("mi")
                                    ) {
                                        // The checks run in order on the lowercased manufacturer
                                        // and the first substring match wins; with no match the
                                        // generic apkUrl is used, and a null apkData gives null in
                                        // every branch.
                                        data.apkData?.miUrl
                                    } else if (Build.MANUFACTURER.lowercase(Locale.ROOT)
                                            .contains("huawei")
                                    ) {
                                        data.apkData?.huaweiUrl
                                    } else if (Build.MANUFACTURER.lowercase(Locale.ROOT)
                                            .contains("oppo")
                                    ) {
                                        data.apkData?.oppoUrl
                                    } else if (Build.MANUFACTURER.lowercase(Locale.ROOT)
                                            .contains("vivo")
                                    ) {
                                        data.apkData?.vivoUrl
                                    } else {
                                        data.apkData?.apkUrl
                                    }

                                onCheckListener?.onCheckListener(
                                    CheckResultData(
                                        data.url,
                                        data.versionCode,
                                        data.versionName,
                                        data.desc,
                                        -1,
                                        data.md5,
                                        data.forceUpdate,
                                        downloadUrl
                                    )
                                )
                                // Returning here keeps the code-0 path from also reaching
                                // onCheckFailed.
                                return
                            }
                            // This is only reached when code is 0 but data is null, so the value
                            // passed here is always 0.
                            onCheckListener?.onCheckFailed(body.code)
                        } else {
                            onCheckListener?.onCheckListener(null)
                        }
                        return
                    }
                }
                onCheckListener?.onCheckListener(null)
            }

            override fun onFailure(call: Call<UpgradeResponse>, t: Throwable) {
                onCheckListener?.onCheckFailed(-1)
            }
        })
    }

    /**
     * The file name is the text after the last slash: a/b/app.apk saves as app.apk in the cache
     * directory, and a URL without a slash keeps the whole string as the name.
     */
    override fun downLoad(content: Context, url: String, downloadListener: DownloadListener?) {
        val path = File(
            content.cacheDir,
            url.substring(url.lastIndexOf("/") + 1)
        ).absolutePath
        downLoad(url, path, downloadListener)
    }

    override fun downLoad(url: String, path: String, downloadListener: DownloadListener?) {
        DownloadManager.downLoad(url, path, downloadListener)
    }
}
