// Stand-in for the speech SDK's echo-canceller configuration (not served).
package com.quavador.export.config;

public class EchoConfig {
    private final Builder b;

    private EchoConfig(Builder b) { this.b = b; }

    public String getAecResource() { return b.aecResource; }

    public int getChannels() { return b.channels; }

    public int getMicNumber() { return b.micNumber; }

    public String getSavedDirPath() { return b.savedDirPath; }

    public static class Builder {
        String aecResource, savedDirPath;
        int channels, micNumber;

        public Builder setAecResource(String v) { aecResource = v; return this; }

        public Builder setChannels(int v) { channels = v; return this; }

        public Builder setMicNumber(int v) { micNumber = v; return this; }

        public Builder setSavedDirPath(String v) { savedDirPath = v; return this; }

        public EchoConfig create() { return new EchoConfig(this); }
    }
}
