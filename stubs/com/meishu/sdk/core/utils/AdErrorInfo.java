/* Stand-in for the Meishu ad SDK (com.meishu.sdk, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.meishu.sdk.core.utils;

public class AdErrorInfo {
    private final int code;
    private final String message;

    public AdErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdErrorInfo{code=" + code + ", message=" + message + "}";
    }
}
