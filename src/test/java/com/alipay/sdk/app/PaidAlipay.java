package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

/** Tests only: makes the billing stand-in answer "paid" (9000) until {@link #reset()}. */
public final class PaidAlipay {
    /**
     * Captured when this class is loaded, so reset() restores whatever PayTask.answer held at that
     * moment.
     */
    private static final PayTask.Answer UNPAID = PayTask.answer;

    private PaidAlipay() {
    }

    public static void pay() {
        PayTask.answer = orderInfo -> {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            result.put("result", "{}");
            result.put("memo", "");
            return result;
        };
    }

    public static void reset() {
        PayTask.answer = UNPAID;
    }
}
