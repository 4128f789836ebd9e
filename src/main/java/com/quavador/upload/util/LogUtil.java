/*
 * Debug output reaches Log only after openLog sets the flag and initialises Log with a file path.
 */
package com.quavador.upload.util;

public class LogUtil {

    public static boolean OPEN_LOG;

    public static void openLog(String filePath) {
        OPEN_LOG = true;
        Log.init(3,filePath);
    }

    public static void d(String tag, String msg) {
        if (OPEN_LOG)
            Log.d(tag, msg);
    }
}
