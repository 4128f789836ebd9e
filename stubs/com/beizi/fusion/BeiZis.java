/* Stand-in for the BeiZi ad SDK (com.beizi.fusion, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BeiZis {
    /** Code given to the listeners: no ad is available. */
    public static final int CODE_NO_AD = 204;
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String appId;
    private static boolean supportPersonalized;

    /** Keeps the app id; no ad network is contacted. */
    public static void init(Context context, String id) {
        appId = id;
    }

    public static void setSupportPersonalized(boolean support) {
        supportPersonalized = support;
    }

    public static boolean isSupportPersonalized() {
        return supportPersonalized;
    }
}
