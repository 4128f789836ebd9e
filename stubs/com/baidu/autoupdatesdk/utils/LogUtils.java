/* Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk, not served; the repo holds only its callback interfaces): no update service is reachable, so a check finds no update and a download fails. */
package com.baidu.autoupdatesdk.utils;

import android.util.Log;

public class LogUtils {
    public static void printE(String message) {
        Log.e("BDAutoUpdateSDK", String.valueOf(message));
    }
}
