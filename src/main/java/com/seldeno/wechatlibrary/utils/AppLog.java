package com.seldeno.wechatlibrary.utils;

import android.util.Log;

/**
 * The WeChat library's log, written to Android's log.
 */
public class AppLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e("WeChatLibrary", msg, tr);
    }
}
