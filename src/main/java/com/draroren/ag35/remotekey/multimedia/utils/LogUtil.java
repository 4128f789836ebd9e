package com.draroren.ag35.remotekey.multimedia.utils;

import android.util.Log;

/**
 * Debug logging of the multimedia module, silenced by setting {@link #enabled} to false.
 */
public class LogUtil {
    public static boolean enabled = true;

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
