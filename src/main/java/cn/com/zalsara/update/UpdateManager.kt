/*
 * Launches the system installer for an APK on disk, using the application context stored by init.
 * init must therefore run before installApk. Also defines Upgradeable, combining checking and
 * downloading, plus a producer interface that creates one.
 */
package cn.com.zalsara.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import cn.com.zalsara.update.check.Checkable
import cn.com.zalsara.update.download.Downloadable
import java.io.File

object UpdateManager {

    val error_unkonwn = -1

    interface Upgradeable : Checkable, Downloadable

    interface UpgradeProduce {
        fun produce(): Upgradeable
    }


    private lateinit var mContext: Context

    fun init(context: Context) {
        mContext = context.applicationContext
    }

    fun installApk(apkPath: String) {
        val apkFile = File(apkPath)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            // Needed because the activity is started from the application context rather than an
            // activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // From Android N, file URIs cannot be shared with other apps, so a content URI with a read
        // grant is used.
        var uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Authority is the package name plus ".fileProvider", for example
            // "com.example.fileProvider". It must match the declared provider authority or
            // getUriForFile throws.
            FileProvider.getUriForFile(
                mContext, "" + mContext.packageName + ".fileProvider", apkFile
            ).apply {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        } else {
            Uri.fromFile(apkFile)
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        mContext.startActivity(intent)
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun appVersionCode(context: Context): Int {
        var packageInfo: PackageInfo? = null
        // Looks up this app's own package, reading its integer versionCode.
        packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return packageInfo.versionCode
    }
}
