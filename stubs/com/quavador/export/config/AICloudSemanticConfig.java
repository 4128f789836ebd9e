// Stand-in for the speech SDK's cloud dialogue engine configuration (not served).
package com.quavador.export.config;

public class AICloudSemanticConfig {
    public final boolean useCustomFeed;
    public final boolean useVad;
    public final String vadRes;

    private AICloudSemanticConfig(Builder b) {
        useCustomFeed = b.useCustomFeed;
        useVad = b.useVad;
        vadRes = b.vadRes;
    }

    public static class Builder {
        boolean useCustomFeed, useVad;
        String vadRes;

        public Builder setUseCustomFeed(boolean v) { useCustomFeed = v; return this; }

        public Builder setUseVad(boolean v) { useVad = v; return this; }

        public Builder setVadRes(String v) { vadRes = v; return this; }

        public AICloudSemanticConfig build() { return new AICloudSemanticConfig(this); }
    }
}
