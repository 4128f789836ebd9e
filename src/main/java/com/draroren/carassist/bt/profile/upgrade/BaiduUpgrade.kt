/*
 * Adapts the Baidu auto-update SDK to UpdateManager.Upgradeable. checkUpdate turns either the
 * server's update info or the local install info into a CheckResultData for the listener. The
 * download methods pass SDK callbacks on to a DownloadListener. The SDK download is driven by the
 * update info stored by the last check, not by the url, so a check must have returned update info
 * before an http download starts.
 */
package com.draroren.carassist.bt.profile.upgrade

import android.content.Context

import cn.com.zalsara.update.UpdateManager
import cn.com.zalsara.update.check.CheckResultData
import cn.com.zalsara.update.check.OnCheckListener
import cn.com.zalsara.update.download.DownloadListener

import com.baidu.autoupdatesdk.BDAutoUpdateSDK
import com.baidu.autoupdatesdk.AppUpdateInfo
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback

import java.io.File

class BaiduUpgrade(private val context: Context) : UpdateManager.Upgradeable {
    /**
     * Set only when a check returns update info, and null until then.
     */
    private var appUpdateInfo: AppUpdateInfo? = null
    private val TAG = "UpdateCheck"

    override fun checkUpdate(onCheckListener: OnCheckListener?) {
        BDAutoUpdateSDK.cpUpdateCheck(context, { appUpdateInfo, info ->
            if (appUpdateInfo == null && info == null) {
                onCheckListener?.onCheckListener(null)
            } else {
                if (appUpdateInfo != null) {
                    this.appUpdateInfo = appUpdateInfo
                    // A forceUpdate value of exactly 1 marks the update as forced; any other value
                    // is treated as optional.
                    val data = CheckResultData(appUpdateInfo.appUrl,
                            appUpdateInfo.appVersionCode,
                            appUpdateInfo.appVersionName,
                            appUpdateInfo.appChangeLog,
                            appUpdateInfo.appSize,
                            null,
                            appUpdateInfo.forceUpdate == 1)
                    onCheckListener?.onCheckListener(data)
                } else {
                    // Only install info is present: report the local install path
                    val data = CheckResultData(info.installPath, 0,
                            info.appVersionName, info.appChangeLog,
                            -1L, null, false)
                    onCheckListener?.onCheckListener(data)
                }
            }

        }, false)
    }

    override fun downLoad(content: Context, url: String, downloadListener: DownloadListener?) {
        // The text after the last slash becomes the cache file name, so a url ending in
        // /dir/app.apk gives app.apk; with no slash, lastIndexOf returns -1 and the whole url is
        // used.
        val path = url.substring(url.lastIndexOf("/") + 1)
        val absolutePath = File(content.cacheDir, path).absolutePath
        downLoad(url, absolutePath, downloadListener)
    }

    override fun downLoad(url: String, path: String, downloadListener: DownloadListener?) {
        // Non-http urls are treated as already available files
        if (!url.startsWith("http")) {
            downloadListener?.onDownloadFinish(url)
        } else {
            BDAutoUpdateSDK.cpUpdateDownload(context, appUpdateInfo, object : CPUpdateDownloadCallback {
                override fun onDownloadComplete(apkPath: String) {
                    downloadListener?.onDownloadFinish(apkPath)
                }

                override fun onStart() {
                    downloadListener?.onNetworkStart()
                }

                override fun onPercent(percent: Int, rcvLen: Long, fileSize: Long) {
                    // Progress is computed from bytes rather than the percent argument: 512 of
                    // 2048 bytes gives 25.0.
                    downloadListener?.onDownloadProgress(rcvLen * 100f / fileSize)
                }

                override fun onStop() {

                }

                // Every failure is reported as code -1, and the error and message are dropped.
                override fun onFail(error: Throwable?, content: String?) {
                    downloadListener?.onDownloadFail(-1)
                }
            })
        }
    }

}
