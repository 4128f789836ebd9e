package com.draroren.ag35.remotekey.map;

public final class BuildConfig {
    @Deprecated
    public static final String APPLICATION_ID = "com.draroren.ag35.remotekey.map";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.draroren.ag35.remotekey.map";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "outsource";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
