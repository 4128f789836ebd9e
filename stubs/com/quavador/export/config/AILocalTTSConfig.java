// Stand-in for the speech SDK's local TTS configuration (not served): resource names.
package com.quavador.export.config;

public class AILocalTTSConfig {
    public final String frontResBin;
    public final String dictDb;
    public final String[] backResBinArray;

    private AILocalTTSConfig(Builder b) {
        frontResBin = b.frontResBin;
        dictDb = b.dictDb;
        backResBinArray = b.backResBinArray;
    }

    public static class Builder {
        String frontResBin, dictDb;
        String[] backResBinArray;

        public Builder setFrontResBin(String v) { frontResBin = v; return this; }

        public Builder setDictDb(String v) { dictDb = v; return this; }

        public Builder setBackResBinArray(String[] v) { backResBinArray = v; return this; }

        public AILocalTTSConfig build() { return new AILocalTTSConfig(this); }
    }
}
