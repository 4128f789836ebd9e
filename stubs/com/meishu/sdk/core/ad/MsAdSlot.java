/* Stand-in for the Meishu ad SDK (com.meishu.sdk, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.meishu.sdk.core.ad;

public class MsAdSlot {
    private String pid;
    private int fetchCount = 1;
    private int width;
    private int height;
    private boolean hideSkipBtn;

    public String getPid() {
        return pid;
    }

    public static class Builder {
        private final MsAdSlot slot = new MsAdSlot();

        public Builder setPid(String pid) {
            slot.pid = pid;
            return this;
        }

        public Builder setFetchCount(int count) {
            slot.fetchCount = count;
            return this;
        }

        public Builder setWidth(int width) {
            slot.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            slot.height = height;
            return this;
        }

        public Builder setIsHideSkipBtn(boolean hide) {
            slot.hideSkipBtn = hide;
            return this;
        }

        public MsAdSlot build() {
            return slot;
        }
    }
}
