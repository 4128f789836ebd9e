/*
 * Launches the system package installer for an APK file on disk. init must run before install,
 * because install reads the stored application context and that lateinit field is otherwise unset.
 * From Android N the file is passed as a FileProvider content URI with a read grant, and on older
 * versions as a plain file URI.
 */
package cn.com.zalsara.update

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import cn.com.zalsara.update.check.CheckRequester
import cn.com.zalsara.update.download.Downloader
import java.io.File

object UpdateInstaller {

    private lateinit var mContext: Context

    fun init(context: Context) {
        mContext = context.applicationContext
    }

    fun install(apkPath: String) {
        val newApkFile = File(apkPath)

        val installIntent = Intent(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val authority = mContext.packageName + ".fileProvider"
            FileProvider.getUriForFile(mContext, authority, newApkFile).apply {
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        } else {
            Uri.fromFile(newApkFile)
        }

        installIntent.setDataAndType(uri, "application/vnd.android.package-archive")
        mContext.startActivity(installIntent)
    }

    interface UpdateCallback : CheckRequester, Downloader

    private const val INVALID_CODE = -1

}
