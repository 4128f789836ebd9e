package com.draroren.carassist.bt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "cn.eltalor.carassist";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 24062315;
    public static final String VERSION_NAME = "4.3.240623.15";
    public static final String API_HOST = "online";
}
