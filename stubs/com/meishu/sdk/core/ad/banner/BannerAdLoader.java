/* Stand-in for the Meishu ad SDK (com.meishu.sdk, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.meishu.sdk.core.ad.banner;

import android.app.Activity;

import com.meishu.sdk.core.ad.MsAdSlot;
import com.meishu.sdk.core.loader.NoAd;

public class BannerAdLoader {
    private final MsAdSlot slot;
    private final BannerAdEventListener listener;
    private Runnable pending;

    public BannerAdLoader(Activity activity, MsAdSlot slot, BannerAdEventListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    /** No banner is shown: the listener is told so with onAdError. */
    public void loadAd() {
        pending = () -> listener.onAdError(NoAd.error(slot.getPid()));
        NoAd.report("banner", slot.getPid(), pending);
    }

    public void destroy() {
        if (pending != null) NoAd.cancel(pending);
    }
}
