/* Stand-in for the Meishu ad SDK (com.meishu.sdk, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.meishu.sdk.core.ad.splash;

import com.meishu.sdk.core.utils.AdErrorInfo;

public interface SplashAdEventListener {
    void onAdSkip(ISplashAd<?> splashAd);

    void onAdError(AdErrorInfo error);

    void onAdReady(ISplashAd<?> splashAd);

    void onAdPresent(ISplashAd<?> splashAd);

    void onAdTick(long millisUntilFinished);

    void onAdTimeOver(ISplashAd<?> splashAd);
}
