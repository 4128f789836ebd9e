package com.draroren.ag35.remotekey.multimedia.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen measures used by the album header: orientation, display size, status and action bar
 * heights in pixels.
 */
public class Utils {
    public static boolean isLand(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static Point getDisplayDimen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static int getStatusBarHeightPixel(Context context) {
        return com.draroren.carassist.bt.common.util.ActivityTracker.INSTANCE.getStatusBarHeight(context);
    }

    /** The theme's actionBarSize in pixels, or 0 when the theme has none. */
    public static int getActionBarHeightPixel(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
