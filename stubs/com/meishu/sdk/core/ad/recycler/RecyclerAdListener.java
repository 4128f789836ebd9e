/* Stand-in for the Meishu ad SDK (com.meishu.sdk, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.meishu.sdk.core.ad.recycler;

import com.meishu.sdk.core.loader.AdPlatformError;
import com.meishu.sdk.core.utils.AdErrorInfo;

import java.util.List;

public interface RecyclerAdListener {
    void onAdLoaded(List<RecyclerAdData> recyclerAdData);

    void onAdReady(List<RecyclerAdData> recyclerAdData);

    void onAdError();

    void onAdError(AdErrorInfo adErrorInfo);

    void onAdPlatformError(AdPlatformError error);
}
