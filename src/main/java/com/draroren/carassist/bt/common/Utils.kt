package com.draroren.carassist.bt.common

import android.Manifest
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment

/**
 * @ClassName Utils
 * @Description 工具类
 */
object Utils {

    var lastFragment: Fragment? = null

    /**
     * Returns the IMEI or legacy device id when READ_PHONE_STATE is granted and the platform
     * allows reading it, and ANDROID_ID otherwise. The result may be null either way.
     */
    fun deviceId(context: Context): String? {
        return if (PermissionChecker.checkSelfPermission(
                context,
                Manifest.permission.READ_PHONE_STATE
            ) == PermissionChecker.PERMISSION_GRANTED
        ) {
            var telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // TelephonyManager.imei exists only from API 26, and older releases expose deviceId
            // instead.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    telephonyManager.imei
                } catch (e: SecurityException) {
                    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                }
            } else {
                telephonyManager.deviceId
            }
        } else {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }
    }
}
