// Stand-in for the QQ Music API contract's CommonCmd (not served): the commands that reach the
// QQ Music app through the system, written from QQMusicManager's calls.
package com.tencent.qqmusic.third.api.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CommonCmd {
    public static final String QQ_MUSIC_PACKAGE = "com.tencent.qqmusic";

    private static String platformType;

    /** Remembers the platform type the calls are made for. */
    public static void init(String type) {
        platformType = type;
    }

    /**
     * Asks the QQ Music app to show its login, returning to callbackUrl. Bundle "code": 0 when the
     * app was started, -1 when it is not installed.
     */
    public static Bundle loginQQMusic(Context context, String callbackUrl) {
        Bundle result = new Bundle();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(QQ_MUSIC_PACKAGE);
        if (intent == null) {
            result.putInt("code", -1);
            return result;
        }
        intent.putExtra("callbackUrl", callbackUrl);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        result.putInt("code", 0);
        return result;
    }

    /**
     * Verifying the caller's identity is a sign-in with the app id QQ Music issues; this stand-in
     * holds no such id and always refuses (-1).
     */
    public static int verifyCallerIdentity(Context context, String appId, String packageName,
                                           String encryptString, String callbackUrl) {
        return -1;
    }

    /**
     * Asks for the QQ Music app's process to be started for callerPackage; answers whether the
     * app is installed (the system starts its process when the API service is bound).
     */
    public static boolean startQQMusicProcess(Context context, String callerPackage) {
        return context.getPackageManager().getLaunchIntentForPackage(QQ_MUSIC_PACKAGE) != null;
    }
}
