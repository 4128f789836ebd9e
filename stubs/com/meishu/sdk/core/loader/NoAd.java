/* Stand-in for the Meishu ad SDK (com.meishu.sdk, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.meishu.sdk.core.loader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.meishu.sdk.core.utils.AdErrorInfo;

/** Reports, later on the main thread like a network answer, that no ad is available. */
public class NoAd {
    public static final int CODE_NO_AD = 204;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static AdErrorInfo error(String pid) {
        return new AdErrorInfo(CODE_NO_AD, "no ad available for " + pid);
    }

    public static void report(String what, String pid, Runnable callback) {
        Log.d("MeishuStandIn", what + " " + pid + ": no ad");
        MAIN.post(callback);
    }

    public static void cancel(Runnable callback) {
        MAIN.removeCallbacks(callback);
    }
}
