/*
 * Launches external map apps through their URI schemes to search for a place, show the current
 * location or navigate, and keeps the preferred map choice in private SharedPreferences. checkAPP
 * asks PackageManager about the package constants; obtainNavType uses it to discard a saved choice
 * whose app is gone. search and location then pick an app from that choice, falling back to the
 * other of the two main apps. The three *Nav methods start their intents directly, without reading
 * the saved choice or checking install state.
 */
package com.draroren.common.nav

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import com.draroren.common.navigation.MapNavigator

object NavHelper {

    /**
     * These ints are what saveNavType stores under "type_nav"; TYPE_NAV_INNER is both the default
     * and the value obtainNavType falls back to.
     */
    const val TYPE_NAV_INNER = 0
    const val TYPE_NAV_GAODE = 1
    const val TYPE_NAV_BAIDU = 2
    const val TYPE_NAV_TENGXUN = 3

    /**
     * The same strings serve the install checks and, in several launchers, setPackage, which pins
     * the intent to that app.
     */
    const val gaodePackage = "com.autonavi.minimap"
    const val baiduPackage = "com.baidu.BaiduMap"
    const val tengxunPackage = "com.tencent.map"

    /**
     * 检测是否安装某个app
     */
    fun checkAPP(context: Context, packageName: String?): Boolean {
        // Null or empty names return false without asking PackageManager, and a
        // NameNotFoundException also yields false. GET_UNINSTALLED_PACKAGES makes the lookup also
        // match packages whose data was kept after uninstall.
        var installed = false
        packageName?.let { pn ->
            if ("" != pn) {
                installed = try {
                    context.packageManager.getApplicationInfo(
                        pn,
                        PackageManager.GET_UNINSTALLED_PACKAGES
                    )
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
            }
        }

        return installed
    }

    /**
     * 是否安装高德地图
     */
    fun checkGaode(context: Context): Boolean {
        return checkAPP(context, gaodePackage)
    }

    /**
     * 是否安装百度地图
     */
    fun checkBaidu(context: Context): Boolean {
        return checkAPP(context, baiduPackage)
    }

    /**
     * 是否安装腾讯地图
     */
    fun checkTengxun(context: Context): Boolean {
        return checkAPP(context, tengxunPackage)
    }

    /**
     * 保存导航方式
     *
     * @param type 对应额定义
     */
    fun saveNavType(context: Context, type: Int) {
        // The file name (package name + ".nav") and key "type_nav" must match obtainNavType
        // exactly. Any int is stored unvalidated; apply() writes asynchronously.
        val sp =
            context.getSharedPreferences(context.packageName + ".nav", Context.MODE_PRIVATE)
        sp.edit().putInt("type_nav", type).apply()
    }

    /**
     * 获取保存的导航方式
     */
    fun obtainNavType(context: Context): Int {
        val sp =
            context.getSharedPreferences(context.packageName + ".nav", Context.MODE_PRIVATE)
        val defVal = TYPE_NAV_INNER
        val type = sp.getInt("type_nav", defVal)
        // Only the three external types are checked; TYPE_NAV_INNER and unknown values map to
        // false. Example: saved 2 with the baiduPackage app removed gives false, so 0 is returned;
        // saved 3 with tengxunPackage installed returns 3.
        val checked = when (type) {
            TYPE_NAV_GAODE -> checkGaode(context)
            TYPE_NAV_BAIDU -> checkBaidu(context)
            TYPE_NAV_TENGXUN -> checkTengxun(context)
            else -> false
        }
        return if (checked) type else defVal
    }

    /**
     * 打开地图搜索poi
     *
     * @param destination 目的地名称
     */
    fun search(context: Context, destination: String) {
        val type = obtainNavType(context)
        // Only TYPE_NAV_BAIDU prefers baiduSearch; every other value, including TYPE_NAV_TENGXUN
        // and TYPE_NAV_INNER, tries gaodeSearch first. The fallback branch runs without its own
        // install check, so with neither app installed type 0 reaches baiduSearch.
        if (type == TYPE_NAV_BAIDU) {
            if (checkBaidu(context)) baiduSearch(context, destination)
            else gaodeSearch(context, destination)
        } else {
            if (checkGaode(context)) gaodeSearch(context, destination)
            else baiduSearch(context, destination)
        }
    }

    /**
     * 打开地图定位当前位置
     */
    fun location(context: Context) {
        val type = obtainNavType(context)
        // The TYPE_NAV_GAODE branch and the else branch behave the same; only TYPE_NAV_BAIDU
        // reverses the order. The toast appears only when neither app is installed and uses the
        // application context.
        if (type == TYPE_NAV_BAIDU) {
            if (checkBaidu(context)) baiduLocation(context)
            else if (checkGaode(context)) gaodeLocation(context)
            else Toast.makeText(
                context.applicationContext,
                "请先安装高德地图或百度地图",
                Toast.LENGTH_LONG
            ).show()
        } else if (type == TYPE_NAV_GAODE) {
            if (checkGaode(context)) gaodeLocation(context)
            else if (checkBaidu(context)) baiduLocation(context)
            else Toast.makeText(
                context.applicationContext,
                "请先安装高德地图或百度地图",
                Toast.LENGTH_LONG
            ).show()
        } else {
            if (checkGaode(context)) gaodeLocation(context)
            else if (checkBaidu(context)) baiduLocation(context)
            else Toast.makeText(
                context.applicationContext,
                "请先安装高德地图或百度地图",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * 打开腾讯地图导航
     *
     * @param latitude  目的地纬度
     * @param longitude 目的地经度
     * @param title     目的地名称
     */
    fun tengxunNav(context: Context, latitude: Double, longitude: Double, title: String) {
        // No action or package is set, so resolution relies on the qqmap scheme alone. No
        // FLAG_ACTIVITY_NEW_TASK is added, so the caller's context has to be an Activity.
        val intent = Intent()
        // Title and coordinates are joined into the query as-is, except the title's "&", "#", "="
        // and "%", which are encoded; coordinates are in Double.toString form, e.g.
        // to=...&tocoord=31.2,121.5.
        intent.data =
            Uri.parse(
                "qqmap://map/routeplan?type=drive&fromcoord=CurrentLocation&to="
                        + MapNavigator.encodeQueryValue(title)
                        + "&tocoord=" + latitude
                        + "," + longitude
                        + "&referer="
                        + "YOUR_QQMAP_KEY"
            )
        context.startActivity(intent)
    }

    /**
     * 打开高德地图搜索poi
     *
     * @param destination 目的地名称
     */
    fun gaodeSearch(context: Context, destination: String) {
        // destination goes into the query as-is, except its "&", "#", "=" and "%", which are encoded.
        val uri = Uri.parse("androidamap://poi?sourceApplication=xy.help&keywords=${MapNavigator.encodeQueryValue(destination)}&dev=0")
        // 将功能Scheme以URI的方式传入data
        val intent = Intent()
        intent.data = uri
        // 启动该页面即可
        intent.setPackage("com.autonavi.minimap")
        // Together with setPackage, this restricts the VIEW intent to the gaodePackage app.
        intent.action = "android.intent.action.VIEW"
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // NEW_TASK lets this start from a non-Activity context, which search and location may
        // pass.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * 打开高德地图定位当前位置
     */
    fun gaodeLocation(context: Context) {
        // Unlike gaodeSearch, no NEW_TASK flag is added here, so an Activity context is required.
        val intent = Intent("android.intent.action.VIEW")
        intent.data = Uri.parse("androidamap://myLocation?sourceApplication=xy.help")
        intent.setPackage("com.autonavi.minimap")
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        context.startActivity(intent)
    }

    /**
     * 打开高德地图进行导航
     *
     * @param latitude  目的地的纬度
     * @param longitude 目的地的经度
     * @param title     目的地名称
     */
    fun gaodeNav(context: Context, latitude: Double, longitude: Double, title: String) {
        // sourceApplication is the caller's package here, while the other gaode URIs use a fixed
        // value. lat and lon appear in Double.toString form, e.g. lat=31.2&lon=121.5.
        val uri = Uri.parse(
            "androidamap://navi?sourceApplication="
                    + context.packageName
                    + "&poiname=" + MapNavigator.encodeQueryValue(title) +
                    "&lat=" + latitude
                    + "&lon=" + longitude
                    + "&dev=0"
        )
        // 将功能Scheme以URI的方式传入data
        val intent = Intent()
        intent.data = uri
        // 启动该页面即可
        intent.setPackage(gaodePackage)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        context.startActivity(intent)
    }

    /**
     * 打开百度地图搜索poi
     *
     * @param destination 目的地名称
     */
    fun baiduSearch(context: Context, destination: String) {
        // The destination is placed after query= as given.
        val url = "baidumap://map/place/search?src=xy.help&query=$destination"
        val intent = Intent()
        intent.data = Uri.parse(url)
        intent.setPackage(baiduPackage)
        // NEW_TASK lets search start this from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * 打开百度地图定位当前位置
     */
    fun baiduLocation(context: Context) {
        // Opens the app's map screen with only the src parameter; no NEW_TASK flag is added.
        val url = "baidumap://map?src=xy.help"
        val intent = Intent()
        intent.data = Uri.parse(url)
        intent.setPackage(baiduPackage)
        context.startActivity(intent)
    }

    /**
     * 打开百度地图进行导航
     *
     * @param latitude  目的地纬度
     * @param longitude 目的地经度
     * @param title     目的地名
     * @param address   poi
     */
    fun baiduNav(
        context: Context,
        latitude: Double,
        longitude: Double,
        title: String,
        address: String?
    ) {
        val intent = Intent()
        // Only the coordinates go into the URI, labelled as gcj02. No package is set, so any
        // handler of the baidumap scheme can resolve it.
        intent.data =
            Uri.parse("baidumap://map/navi?location=$latitude,$longitude&coord_type=gcj02&src=${context.packageName}")
        context.startActivity(intent)
    }
}
