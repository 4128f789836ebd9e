/* Stand-in for the BeiZi ad SDK (com.beizi.fusion, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.beizi.fusion;

import android.content.Context;

public class NativeAd {
    private final NativeAdListener listener;
    private Runnable pending;

    public NativeAd(Context context, String adId, NativeAdListener listener, long timeout, int type) {
        this.listener = listener;
    }

    /** No ad: the listener gets onAdFailed. */
    public void loadAd(float width, float height) {
        pending = () -> listener.onAdFailed(BeiZis.CODE_NO_AD);
        BeiZis.MAIN.post(pending);
    }

    public void resume() {
    }

    public void destroy() {
        if (pending != null) BeiZis.MAIN.removeCallbacks(pending);
    }
}
