/* Stand-in for the Meishu ad SDK (com.meishu.sdk, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.meishu.sdk.core.ad.recycler;

import android.app.Activity;

import com.meishu.sdk.core.ad.MsAdSlot;
import com.meishu.sdk.core.loader.NoAd;

public class RecyclerMixAdLoader {
    private final MsAdSlot slot;
    private final RecyclerAdListener listener;
    private Runnable pending;

    public RecyclerMixAdLoader(Activity activity, MsAdSlot slot, RecyclerAdListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    /** No native ad is loaded: the listener gets onAdError. */
    public void loadAd() {
        pending = () -> listener.onAdError(NoAd.error(slot.getPid()));
        NoAd.report("native", slot.getPid(), pending);
    }

    public void destroy() {
        if (pending != null) NoAd.cancel(pending);
    }
}
