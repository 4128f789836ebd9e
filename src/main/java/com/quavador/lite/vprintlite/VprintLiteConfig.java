/*
 * Holds the settings for a voice-print engine: a resource binary, a model path and an optional
 * database location. Callers fill a nested Builder and call create, which runs the private
 * constructor. The constructor copies the values and rejects bad combinations before any object is
 * returned. Only the type can be changed after the object is built.
 */
package com.quavador.lite.vprintlite;

import android.text.TextUtils;

public class VprintLiteConfig {
    private String vprintResBin;
    private String vprintModelPath;
    private boolean useDatabaseStorage;
    private String vprintDatabasePath;
    private String vprintType = "";


    /**
     * Each check uses TextUtils.isEmpty, so null and "" both fail. For example, database storage
     * on with a null database path throws IllegalArgumentException. With storage off, the database
     * path is never checked.
     */
    private VprintLiteConfig(Builder builder) {
        this.vprintResBin = builder.vprintResBin;
        this.vprintModelPath = builder.vprintModelPath;
        this.useDatabaseStorage = builder.useDatabaseStorage;
        this.vprintDatabasePath = builder.vprintDatabasePath;
        this.vprintType = builder.vprintType;
        if (TextUtils.isEmpty(this.vprintResBin)) {
            throw new IllegalArgumentException("Vprint config is invalid, lost vprintResBin");
        }
        // A model path is only required when the database storage is not used
        if (!useDatabaseStorage && TextUtils.isEmpty(this.vprintModelPath)) {
            throw new IllegalArgumentException("Vprint config is invalid, lost vprintModelPath");
        }
        if (useDatabaseStorage && TextUtils.isEmpty(this.vprintDatabasePath)) {
            throw new IllegalArgumentException("Vprint config is invalid, lost vprintDatabasePath");
        }
    }

    public String getVprintResBin() {
        return vprintResBin;
    }

    public String getVprintModelPath() {
        return vprintModelPath;
    }


    public boolean isUseDatabaseStorage() {
        return useDatabaseStorage;
    }

    public String getVprintDatabasePath() {
        return vprintDatabasePath;
    }

    public String getVprintType() {
        return vprintType;
    }

    /**
     * This is the only setter, so the type is the one value that can change after validation. It
     * is not checked here and may be set to null.
     */
    public void setVprintType(String vprintType) {
        this.vprintType = vprintType;
    }

    public static class Builder {
        private String vprintResBin;
        private String vprintModelPath;
        private boolean useDatabaseStorage = false;
        private String vprintDatabasePath = null;
        private String vprintType = "";

        public Builder() {

        }

        public Builder setVprintResBin(String resBin) {
            this.vprintResBin = resBin;
            return this;
        }

        public Builder setVprintModelPath(String modelPath) {
            this.vprintModelPath = modelPath;
            return this;
        }


        /**
         * The flag and the path are set together in one call. If storage is passed as false, the
         * given path is still stored but never validated.
         */
        public Builder setUseDatabaseStorage(boolean useDatabaseStorage, String vprintDatabasePath) {
            this.useDatabaseStorage = useDatabaseStorage;
            this.vprintDatabasePath = vprintDatabasePath;
            return this;
        }

        public Builder setVprintType(String vprintType) {
            this.vprintType = vprintType;
            return this;
        }


        /**
         * Each call builds a new config from the builder's current values. It can throw when those
         * values fail the constructor's checks.
         */
        public VprintLiteConfig create() {
            return new VprintLiteConfig(this);
        }
    }
}
