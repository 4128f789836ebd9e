/* Stand-in for the Meishu ad SDK (com.meishu.sdk, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.meishu.sdk.core.loader;

public class AdPlatformError {
    private final String platform;
    private final int code;
    private final String message;

    public AdPlatformError(String platform, int code, String message) {
        this.platform = platform;
        this.code = code;
        this.message = message;
    }

    public String getPlatform() {
        return platform;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
