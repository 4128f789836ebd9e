/* Stand-in for the BeiZi ad SDK (com.beizi.fusion, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.beizi.fusion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class SplashAd {
    private final AdListener listener;
    private boolean regionClick;
    private Runnable pending;

    public SplashAd(Context context, View skipView, String adId, AdListener listener, long timeout) {
        this.listener = listener;
    }

    public void setSupportRegionClick(boolean support) {
        regionClick = support;
    }

    /** No ad: the listener gets onAdFailedToLoad. */
    public void loadAd(int width, int height) {
        pending = () -> listener.onAdFailedToLoad(BeiZis.CODE_NO_AD);
        BeiZis.MAIN.post(pending);
    }

    /** Nothing was loaded, so nothing is shown. */
    public void show(ViewGroup container) {
    }

    public void cancel(Context context) {
        if (pending != null) BeiZis.MAIN.removeCallbacks(pending);
    }
}
