package com.draroren.carassist.bt.common.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colouring for the app's screens: a solid colour, a transparent bar over the content,
 * dark icons on light bars, and a title bar pushed below a transparent status bar.
 */
public class StatusBarUtil {

    /** Colours the status bar with the given colour at full opacity. */
    public static void setColorNoTranslucent(Activity activity, int color) {
        setColor(activity, color, 0);
    }

    /** Colours the status bar with the given colour dimmed by the default alpha (112). */
    public static void setColor(Activity activity, int color) {
        setColor(activity, color, 112);
    }

    private static void setColor(Activity activity, int color, int statusBarAlpha) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(calculateStatusColor(color, statusBarAlpha));
    }

    /** Makes the status bar transparent and lays the content out beneath it. */
    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** Dark status bar icons, for light backgrounds. */
    public static void setLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Pushes the title bar down by the status bar height plus extraMarginDp, for screens with a
     * transparent status bar.
     */
    public static void setTitleBarMargin(Activity activity, View titleBar, int extraMarginDp) {
        if (titleBar == null) return;
        ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            float density = activity.getResources().getDisplayMetrics().density;
            ((ViewGroup.MarginLayoutParams) lp).topMargin =
                    ActivityTracker.INSTANCE.getStatusBarHeight(activity) + (int) (extraMarginDp * density);
            titleBar.setLayoutParams(lp);
        }
    }

    /** The colour darkened by alpha (0: unchanged, 255: black), fully opaque. */
    public static int calculateStatusColor(int color, int alpha) {
        if (alpha == 0) return color;
        float a = 1 - alpha / 255f;
        int red = (int) (((color >> 16) & 0xff) * a + 0.5);
        int green = (int) (((color >> 8) & 0xff) * a + 0.5);
        int blue = (int) ((color & 0xff) * a + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }
}
