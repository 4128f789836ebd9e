/*
 * Starts third-party map apps for navigation and stores which one the user prefers. The choice is
 * kept as an int in a private SharedPreferences file named after the package plus ".nav".
 * getNavType returns the stored choice only if the matching app is still installed, and 0
 * otherwise. Each navigate method builds an app-specific URI string and passes it to
 * startActivity; none of them catches ActivityNotFoundException.
 */
package com.draroren.common.navigation

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri

/**
 * 调起第三方地图应用（高德、百度、腾讯）进行导航
 */
object MapNavigator {
    /**
     * Returns false for a null or empty name and for any package the package manager cannot find,
     * because the not-found exception is swallowed.
     */
    fun isAppInstalled(context: Context, packageName: String?): Boolean {
        val packageManager = context.packageManager
        var info: ApplicationInfo? = null
        if (packageName != null && "" != packageName) {
            try {
                info = packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES
                )
            } catch (ignored: PackageManager.NameNotFoundException) {
            }
        }
        return info != null
    }

    /***
     * 0：默认
     * 1：高德地图
     * 2：百度地图
     * 3：腾讯地图
     */
    fun setNavType(context: Context, type: Int) {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(context.packageName + ".nav", Context.MODE_PRIVATE)
        sharedPreferences.edit().putInt("type_nav", type).apply()
    }

    fun getNavType(context: Context): Int {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(context.packageName + ".nav", Context.MODE_PRIVATE)
        // An unset value reads as 0. Values outside 1–3 match no branch, leave isInstalled false
        // and also return 0. For example, a stored 2 returns 0 once com.baidu.BaiduMap is
        // uninstalled.
        val type = sharedPreferences.getInt("type_nav", 0);
        var isInstalled: Boolean = false
        when (type) {
            1 -> isInstalled = isAppInstalled(context, "com.autonavi.minimap")
            2 -> isInstalled = isAppInstalled(context, "com.baidu.BaiduMap")
            3 -> isInstalled = isAppInstalled(context, "com.tencent.map")
        }
        if (isInstalled) {
            return type
        }
        return 0
    }

    /** Encodes the characters that would end or break a query value ("&", "#", "=", "%"); the rest stays as is. */
    fun encodeQueryValue(text: String): String = text.replace(Regex("[&#=%]")) { Uri.encode(it.value) }

    /**
     * Only this intent is pinned to a package with setPackage, so only that app can resolve it.
     */
    fun navigateAmap(context: Context, lat: Double, lon: Double, title: String) {
        // Only the title's "&", "#", "=" and "%" are encoded; other query values are appended as
        // is. Doubles print through toString, e.g. 31.2 becomes "31.2".
        val uri = "androidamap://navi?" +
                "sourceApplication=" + context.packageName + "&" +
                "poiname=" + encodeQueryValue(title) +
                "&lat=" + lat +
                "&lon=" + lon +
                "&dev=0"
        val mIntent = Intent()
        mIntent.data = Uri.parse(uri)
        mIntent.setPackage("com.autonavi.minimap")
        mIntent.addCategory(Intent.CATEGORY_DEFAULT)
        context.startActivity(mIntent)

    }

    fun navigateBaidu(context: Context, lat: Double, lon: Double, title: String, address: String) {
        // The location is sent as "lat,lon" with coord_type gcj02, so the caller's coordinates
        // must already be in that system. The intent has no package set.
        val uriString = "baidumap://map/navi?" +
                "location=" + lat + "," + lon +
                "&coord_type=gcj02" +
                "&src=" + context.packageName;
        val intent = Intent();
        val uri = Uri.parse(uriString);
        intent.data = uri;
        context.startActivity(intent)
    }

    /**
     * The route starts at the device's current location and drives to lat,lon, with the title
     * encoded as the destination name.
     */
    fun navigateQQ(context: Context, lat: Double, lon: Double, title: String) {
        val qqUri = "qqmap://map/routeplan?" +
                "type=drive" +
                "&fromcoord=CurrentLocation" +
                "&to=" + encodeQueryValue(title) +
                "&tocoord=" + lat + "," + lon +
                "&referer=YOUR_TENCENT_MAP_KEY"
        val intent = Intent()
        intent.data = Uri.parse(qqUri)
        context.startActivity(intent)
    }
}
