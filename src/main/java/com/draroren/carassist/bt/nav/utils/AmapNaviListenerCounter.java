/*
 * Keeps at most one AMapNaviListener registered through this counter. Adding a listener first
 * removes the one added before it, then registers the new listener and remembers it.
 */
package com.draroren.carassist.bt.nav.utils;

import android.util.Log;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;

public class AmapNaviListenerCounter {

    /**
     * Calls through these two methods keep the count at 0 or 1.
     */
    public int count = 0;
    private AMapNaviListener lastListener = null;
    private static final String TAG = "RouteNav";

    public void addAMapNaviListener(AMapNavi aMapNavi, AMapNaviListener aMapNaviListener) {
        Log.d(TAG, "[addAMapNaviListener] aMapNavi=" + aMapNavi + " listener=" + aMapNaviListener);

        if (aMapNavi == null || aMapNaviListener == null) {
            return;
        }
        // If a listener is already counted, removing lastListener drops the count to 0, so the
        // next block always registers the new listener.
        if (count > 0) {
            removeAMapNaviListener(aMapNavi, lastListener);
        }
        if (count == 0) {
            aMapNavi.addAMapNaviListener(aMapNaviListener);
            lastListener = aMapNaviListener;
            count++;
        }
    }

    public void removeAMapNaviListener(AMapNavi aMapNavi, AMapNaviListener aMapNaviListener) {
        if (aMapNavi == null || aMapNaviListener == null) {
            return;
        }
        // The count is decremented only while it is positive, so it never goes below zero.
        if (count > 0) {
            aMapNavi.removeAMapNaviListener(aMapNaviListener);
            count--;
        }
    }
}
