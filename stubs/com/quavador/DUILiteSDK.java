// Stand-in for the speech SDK's entry point (DUILite, not served): log switches and the licence check. The licence
// check (online auth with product keys) always refuses here: no key is made or accepted.
package com.quavador;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DUILiteSDK {

    public interface InitListener {
        void success();

        void error(String errorCode, String errorInfo);
    }

    private static boolean logOpened;
    private static int logLevel;
    private static boolean vadCalcVolume = true;

    public static void openLog(Context context) {
        logOpened = true;
    }

    public static void setGlobalLogLevel(int level) {
        logLevel = level;
    }

    public static void closeVadCalcVolume() {
        vadCalcVolume = false;
    }

    /** The licence check: always refused, on the main thread as the SDK's callback would arrive. */
    public static void init(Context context, DUILiteConfig config, final InitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.error(AIError.ERR_AUTH_REFUSED, "auth refused: no licence in this build");
                }
            }
        });
    }
}
