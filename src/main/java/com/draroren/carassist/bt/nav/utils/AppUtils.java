/*
 * Returns the app's own package name, read from the given context.
 */
package com.draroren.carassist.bt.nav.utils;

import android.content.Context;

public class AppUtils {
    /**
     * 当前应用的包名，用于限定广播只发给本应用
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
