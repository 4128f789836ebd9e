/*
 * Builds a short Chinese navigation hint from an AMap NaviInfo. The hint joins the distance left
 * on the current step, formatted by getDistanceDesc, with a phrase chosen by the manoeuvre icon
 * type.
 */
package com.draroren.carassist.bt.nav.route;

import com.amap.api.navi.model.NaviInfo;

public class RouteNavHelper {
    public static String getNavTipInfo(NaviInfo naviInfo) {
        // A null NaviInfo gives an empty string, not the fallback text below.
        if (naviInfo == null) {
            return "";
        }

        // Fallback text for any icon type that has no case below, such as 10 or 13.
        String tip = "我也不知道";
        String distanceDesc = getDistanceDesc(naviInfo.getCurStepRetainDistance());

        // icon type codes as reported by the AMap navigation SDK
        switch (naviInfo.getIconType()) {
            case 2:
                tip = "前方" + distanceDesc + "左转";
                break;
            case 3:
                tip = "前方" + distanceDesc + "右转";
                break;
            case 4:
                tip = "前方" + distanceDesc + "向左前方行驶";
                break;
            case 5:
                tip = "前方" + distanceDesc + "向右前方行驶";
                break;
            case 6:
                tip = "前方" + distanceDesc + "向左后方行驶";
                break;
            case 7:
                tip = "前方" + distanceDesc + "向右后方行驶";
                break;
            case 8:
                tip = "前方" + distanceDesc + "左转调头";
                break;
            case 9:
                tip = "前方" + distanceDesc + "直行";
                break;
            case 12:
                tip = "前方" + distanceDesc + "驶出环岛";
                break;
            case 14:
                tip = "前方" + distanceDesc + "到达收费站";
                break;
            case 15:
                tip = "前方" + distanceDesc + "到达目的地";
                break;
            case 16:
                tip = "前方" + distanceDesc + "通过隧道";
                break;
            case 17:
                tip = "前方" + distanceDesc + "进入环岛";
                break;
            case 20:
                tip = "前方" + distanceDesc + "保持直行";
                break;
        }

        return tip;
    }

    /**
     * Values of 1000 and above become kilometres with one decimal place. Integer division
     * truncates rather than rounds, so 1999 gives 19, then 1.9, then "1.9公里", and 1000 gives
     * "1.0公里". Values below 1000, including negatives, stay whole metres, so 999 gives "999米".
     */
    public static String getDistanceDesc(int distance) {
        if (distance >= 1000) {
            return String.valueOf((distance / 100) / 10.0) + "公里";
        } else {
            return distance + "米";
        }
    }
}
