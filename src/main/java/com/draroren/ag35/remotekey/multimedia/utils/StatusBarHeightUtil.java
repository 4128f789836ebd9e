package com.draroren.ag35.remotekey.multimedia.utils;

import android.content.Context;

/**
 * Height of the system status bar, read from the framework's status_bar_height dimension.
 */
public class StatusBarHeightUtil {
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
