/* Stand-in for the Meishu ad SDK (com.meishu.sdk, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.meishu.sdk.core.ad.splash;

import com.meishu.sdk.core.loader.InteractionListener;

public interface ISplashAd<T> {
    void setInteractionListener(InteractionListener listener);
}
