/* Stand-in for the Meishu ad SDK (com.meishu.sdk, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.meishu.sdk.core.loader;

public interface InteractionListener {
    void onAdExposure();

    void onAdClosed();

    void onAdClicked();
}
