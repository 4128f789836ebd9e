/* Stand-in for the Meishu ad SDK (com.meishu.sdk, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.meishu.sdk.core.ad.recycler;

public interface RecyclerAdEventListener {
    void onAdExposure();

    void onAdClosed();

    void onAdRenderFail(String msg, int code);
}
