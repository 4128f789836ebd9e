/* Stand-in for the Meishu ad SDK (com.meishu.sdk, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.meishu.sdk.core.ad.reward;

import android.app.Activity;

import com.meishu.sdk.core.ad.MsAdSlot;
import com.meishu.sdk.core.loader.NoAd;

public class RewardVideoLoader {
    private final MsAdSlot slot;
    private final RewardAdEventListener listener;
    private Runnable pending;

    public RewardVideoLoader(Activity activity, MsAdSlot slot, RewardAdEventListener listener) {
        this.slot = slot;
        this.listener = listener;
    }

    /** No video is shown and no reward is ever given: the listener gets onAdError. */
    public void loadAd() {
        pending = () -> listener.onAdError(NoAd.error(slot.getPid()));
        NoAd.report("rewarded", slot.getPid(), pending);
    }

    public void destroy() {
        if (pending != null) NoAd.cancel(pending);
    }
}
