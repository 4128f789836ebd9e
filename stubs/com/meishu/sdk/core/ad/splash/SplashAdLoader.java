/* Stand-in for the Meishu ad SDK (com.meishu.sdk, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.meishu.sdk.core.ad.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.meishu.sdk.core.ad.MsAdSlot;
import com.meishu.sdk.core.loader.NoAd;

public class SplashAdLoader {
    private final MsAdSlot slot;
    private final SplashAdEventListener listener;
    private Runnable pending;

    public SplashAdLoader(Activity activity, ViewGroup adContainer, MsAdSlot slot,
                          SplashAdEventListener listener, int fetchTimeout) {
        this.slot = slot;
        this.listener = listener;
    }

    /** No ad is shown: the listener is told so with onAdError. */
    public void loadAndShow() {
        pending = () -> listener.onAdError(NoAd.error(slot.getPid()));
        NoAd.report("splash", slot.getPid(), pending);
    }

    public void destroy() {
        if (pending != null) NoAd.cancel(pending);
    }
}
