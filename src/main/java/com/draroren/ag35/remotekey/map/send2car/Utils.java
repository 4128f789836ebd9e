/*
 * Static helpers for the map screen: converting dp to pixels, reading display metrics, turning a
 * distance in meters into text with a switch at 1000, and hiding the soft keyboard.
 */
package com.draroren.ag35.remotekey.map.send2car;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.StringDecoder;

public class Utils {

    /**
     * dip转为px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 48 dp at
        // density 2.75 gives 132.5, which becomes 132.
        return (int) (dpValue * scale + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * 获取距离描述文本，1000米以上按公里计算
     *
     * @param distance 米
     */
    public static String getDistanceMeters(double distance) {
        // Below 1000 the meters are formatted as given; otherwise the value is divided first, so
        // 1500 is formatted as 1.5.
        if (distance < 1000) return String.format(StringDecoder.decode(new byte[]{}, ""), distance);
        return String.format(StringDecoder.decode(new byte[]{}, ""), (distance / 1000));
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        // Hides the keyboard only when the system service was found.
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
