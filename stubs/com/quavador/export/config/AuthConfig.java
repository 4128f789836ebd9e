// Stand-in for the speech SDK's auth configuration (not served): auth type and device name.
package com.quavador.export.config;

import com.quavador.lite.AuthType;

public class AuthConfig {
    private final AuthType type;
    private final String customDeviceName;

    private AuthConfig(Builder b) {
        type = b.type;
        customDeviceName = b.customDeviceName;
    }

    public AuthType getType() { return type; }

    public String getCustomDeviceName() { return customDeviceName; }

    public static class Builder {
        AuthType type = AuthType.ONLINE;
        String customDeviceName;

        public Builder setType(AuthType v) { type = v; return this; }

        public Builder setCustomDeviceName(String v) { customDeviceName = v; return this; }

        public AuthConfig create() { return new AuthConfig(this); }
    }
}
