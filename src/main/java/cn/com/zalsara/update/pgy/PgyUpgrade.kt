/*
 * Adapts the Pgyer update SDK to UpdateManager.Upgradeable. A check registers an SDK listener
 * whose three callbacks are turned into OnCheckListener calls. Downloads are handed to the SDK's
 * built-in APK downloader.
 */
package cn.com.zalsara.update.pgy

import android.content.Context
import cn.com.zalsara.update.UpdateManager
import cn.com.zalsara.update.check.CheckResultData
import cn.com.zalsara.update.check.OnCheckListener
import cn.com.zalsara.update.download.DownloadListener
import com.pgyersdk.update.PgyUpdateManager
import com.pgyersdk.update.UpdateManagerListener
import com.pgyersdk.update.javabean.AppBean
import java.io.File

internal class PgyUpgrade : UpdateManager.Upgradeable {
    private val TAG = "UpdateCheck"
    override fun checkUpdate(onCheckListener: OnCheckListener?) {
        PgyUpdateManager.Builder().setUserCanRetry(false)
                .setDeleteHistroyApk(false)
                .setUpdateManagerListener(object : UpdateManagerListener {
                    override fun onNoUpdateAvailable() {
                        // A null result tells the listener that no update exists.
                        onCheckListener?.onCheckListener(null)
                    }

                    override fun onUpdateAvailable(appBean: AppBean) {
                        // Maps the AppBean onto CheckResultData, filling positions with no AppBean
                        // counterpart with -1L and null.
                        val data = CheckResultData(appBean.downloadURL, appBean.versionCode.toInt(), appBean.versionName, appBean.releaseNote, -1L, null, appBean.isShouldForceToUpdate)
                        onCheckListener?.onCheckListener(data)
                    }

                    override fun checkUpdateFailed(p0: Exception?) {
                        // The SDK's exception is dropped, and the failure is reported with code
                        // -1.
                        onCheckListener?.onCheckFailed(-1)
                    }
                })
                .register()
    }

    override fun downLoad(content: Context, url: String, downloadListener: DownloadListener?) {
        // Names the target after the URL's last path segment, so ".../app.apk" becomes
        // cacheDir/app.apk.
        val downloadTargetPath = File(content.cacheDir, url.substring(url.lastIndexOf("/") + 1)).absolutePath
        downLoad(url, downloadTargetPath, downloadListener)
    }

    override fun downLoad(url: String, path: String, downloadListener: DownloadListener?) {
        PgyUpdateManager.downLoadApk(url) //PGY SDK内置的下载
    }
}
