/* Stand-in for the BeiZi ad SDK (com.beizi.fusion, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.beizi.fusion;

import android.content.Context;
import android.view.ViewGroup;

public class BannerAd {
    private final BannerAdListener listener;
    private Runnable pending;

    public BannerAd(Context context, String adId, BannerAdListener listener, long timeout) {
        this.listener = listener;
    }

    /** No banner: the listener gets onAdFailed. */
    public void loadAd(float width, int height, ViewGroup container) {
        pending = () -> listener.onAdFailed(BeiZis.CODE_NO_AD);
        BeiZis.MAIN.post(pending);
    }

    public void destroy() {
        if (pending != null) BeiZis.MAIN.removeCallbacks(pending);
    }
}
