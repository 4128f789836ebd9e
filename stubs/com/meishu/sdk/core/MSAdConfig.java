/* Stand-in for the Meishu ad SDK (com.meishu.sdk, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.meishu.sdk.core;

public class MSAdConfig {
    private String appId;
    private boolean enableOaid;
    private boolean enableDebug;
    private int downloadConfirm;
    private CustomController customController;

    public String getAppId() {
        return appId;
    }

    public boolean isEnableOaid() {
        return enableOaid;
    }

    /** Lets the app refuse the SDK access to device data. */
    public static abstract class CustomController {
        public boolean canReadInstalledPackages() {
            return true;
        }
    }

    public static class Builder {
        private final MSAdConfig config = new MSAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder enableOaid(boolean enable) {
            config.enableOaid = enable;
            return this;
        }

        public Builder enableDebug(boolean enable) {
            config.enableDebug = enable;
            return this;
        }

        public Builder downloadConfirm(int mode) {
            config.downloadConfirm = mode;
            return this;
        }

        public Builder customController(CustomController controller) {
            config.customController = controller;
            return this;
        }

        public MSAdConfig build() {
            return config;
        }
    }
}
