/* Stand-in for the Meishu ad SDK (com.meishu.sdk, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.meishu.sdk.core;

import android.content.Context;

public class AdSdk {
    private static MSAdConfig config;

    /** Keeps the configuration; no ad network is contacted. */
    public static void init(Context context, MSAdConfig adConfig) {
        config = adConfig;
    }

    public static MSAdConfig getConfig() {
        return config;
    }
}
