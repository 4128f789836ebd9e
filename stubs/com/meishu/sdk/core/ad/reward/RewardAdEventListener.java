/* Stand-in for the Meishu ad SDK (com.meishu.sdk, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.meishu.sdk.core.ad.reward;

import com.meishu.sdk.core.utils.AdErrorInfo;

import java.util.Map;

public interface RewardAdEventListener {
    void onAdError(AdErrorInfo error);

    void onAdReady(RewardVideoAd ad);

    void onReward(Map<String, Object> map);

    void onVideoCached(RewardVideoAd ad);
}
