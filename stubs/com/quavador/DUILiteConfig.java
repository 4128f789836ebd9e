// Stand-in for the speech SDK's global configuration (DUILite, not served): keeps what the app sets.
package com.quavador;

import com.quavador.export.config.AuthConfig;
import com.quavador.export.config.EchoConfig;

import java.util.HashMap;
import java.util.Map;

public class DUILiteConfig {
    private final Builder b;

    private DUILiteConfig(Builder b) {
        this.b = b;
    }

    public String getProductId() {
        return b.productId;
    }

    public static class Builder {
        String apiKey, productId, productKey, productSecret;
        AuthConfig authConfig;
        EchoConfig echoConfig;
        boolean useDoubleVad;
        final Map<String, String> liteConfig = new HashMap<>();

        public Builder setApiKey(String v) { apiKey = v; return this; }

        public Builder setProductId(String v) { productId = v; return this; }

        public Builder setProductKey(String v) { productKey = v; return this; }

        public Builder setProductSecret(String v) { productSecret = v; return this; }

        public Builder setAuthConfig(AuthConfig v) { authConfig = v; return this; }

        public Builder setEchoConfig(EchoConfig v) { echoConfig = v; return this; }

        public Builder setUseDoubleVad(boolean v) { useDoubleVad = v; return this; }

        public Builder addLiteConfig(String key, String value) { liteConfig.put(key, value); return this; }

        public DUILiteConfig create() { return new DUILiteConfig(this); }
    }
}
