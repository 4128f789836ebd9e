// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk, not served). Billing stand-in: every
// payment answers unpaid (resultStatus 6001, cancelled). Only tests placed in this package can
// change the answer, through the package-private field below.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Package-private: tests in com.alipay.sdk.app alone may replace it. */
    static Answer answer = orderInfo -> {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "支付未完成");
        return result;
    };

    interface Answer {
        Map<String, String> pay(String orderInfo);
    }

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Pays orderInfo and answers the result map (resultStatus, result, memo). */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        return answer.pay(orderInfo);
    }
}
