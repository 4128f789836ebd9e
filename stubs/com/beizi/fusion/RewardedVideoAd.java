/* Stand-in for the BeiZi ad SDK (com.beizi.fusion, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.beizi.fusion;

import android.app.Activity;
import android.content.Context;

public class RewardedVideoAd {
    private final RewardedVideoAdListener listener;
    private String userId;
    private String extra;
    private Runnable pending;

    public RewardedVideoAd(Context context, String adId, RewardedVideoAdListener listener, long timeout, int type) {
        this.listener = listener;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** No video and never a reward: the listener gets onRewardedVideoAdFailedToLoad. */
    public void loadAd() {
        pending = () -> listener.onRewardedVideoAdFailedToLoad(BeiZis.CODE_NO_AD);
        BeiZis.MAIN.post(pending);
    }

    public boolean isLoaded() {
        return false;
    }

    public void showAd(Activity activity) {
    }

    public void destroy() {
        if (pending != null) BeiZis.MAIN.removeCallbacks(pending);
    }
}
