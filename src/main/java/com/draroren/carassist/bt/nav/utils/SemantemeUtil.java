/*
 * Defines numeric action and intent codes for navigation voice semantics, plus a helper that logs
 * a Semanteme's action, its intent and each parameter entry at debug level.
 */
package com.draroren.carassist.bt.nav.utils;

import android.util.Log;

import com.draroren.carassist.bt.voice.Semanteme;

import java.util.Map;

public class SemantemeUtil {
    public static final int ACTION_NAVIGATION = 8;

    public static final int INTENT_NAV_SET_COMPANY_ADDRESS = 104002;
    public static final int INTENT_NAV_SET_HOME_ADDRESS = 104001;
    public static final int INTENT_NAV_SET_CUR_HOME_ADDRESS = 105001;
    public static final int INTENT_NAV_SET_CUR_COMPANY_ADDRESS = 105002;

    /**
     * The caller supplies the log tag, so the output appears under the caller's own tag.
     */
    public static void PrintSemanteme(String TAG, Semanteme semanteme) {
        // A null Semanteme logs nothing.
        if(semanteme == null) {
            return;
        }

        //自然语义结果数据
        Log.d(TAG, "domain="+semanteme.getAction() + " intent=" + semanteme.getIntent());
        //参数列表
        for (Map.Entry<String, Object> entry : semanteme.getParameters().entrySet()) {
            Log.d(TAG, "paramMap key=" + entry.getKey() + " value=" + entry.getValue());
        }
    }
}
