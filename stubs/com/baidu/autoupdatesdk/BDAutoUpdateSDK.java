/* Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk, not served; the repo holds only its callback interfaces): no update service is reachable, so a check finds no update and a download fails. */
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

    /** Finds no update: the callback gets neither update nor install information. */
    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback, boolean silence) {
        UICallback.wrap(new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object extraData) {
                callback.onCheckUpdateCallback(null, null);
            }
        }).onCallback(0, "no update", null);
    }

    /** Nothing to download from: the callback is told the download failed. */
    public static void cpUpdateDownload(Context context, AppUpdateInfo info, final CPUpdateDownloadCallback callback) {
        UICallback.wrap(new ICallback<Object>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Object extraData) {
                callback.onFail(new IllegalStateException(resultDesc), resultDesc);
            }
        }).onCallback(-1, "update service unavailable", null);
    }
}
