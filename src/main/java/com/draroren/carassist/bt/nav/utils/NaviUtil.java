/*
 * Formats meters for display. For example, 999 stays 999米 and 1500 becomes 1.5公里, while negatives
 * stay in the meters branch.
 */
package com.draroren.carassist.bt.nav.utils;

public class NaviUtil {
    /**
     * 距离格式化：不足1公里显示"xx米"，否则保留一位小数显示"x.x公里"
     *
     * @param meters 距离，单位米
     */
    public static String formatKM(int meters) {
        if (meters < 1000) {
            return meters + "米";
        }
        return String.format(java.util.Locale.CHINA, "%.1f公里", meters / 1000f);
    }
}
