/*
 * Builds the front-end JSON settings by adding three binary paths, an env entry and a roll-back
 * count to the base config's JSON object. toString serializes the same result.
 */
package com.quavador.lite.config;

import android.text.TextUtils;

import com.quavador.common.JSONUtil;
import com.quavador.lite.BaseConfig;

import org.json.JSONObject;

/**
 * FrontEndConfig 自定义前端配置
 */
public final class FrontEndConfig extends BaseConfig{


    /**
     * Defaults to OFF, which is non-empty, so aecBinPath is written unless it is set to an empty
     * value.
     */
    private String aecBinPath = "OFF";
    private String wakeupBinPath = "";
    private String beamformingBinPath = "";
    private int rollBack = 0;
    private JSONObject config;

    public static int getDefaultCacheTime() {
        throw null;
    }

    public static int getDefaultMiddleTime() {
        throw null;
    }

    public static String getDefaultBinPath() {
        throw null;
    }

    private int maxCacheTime = 20;
    private int middleTime = 5;

    @Override
    public JSONObject toJsonObject() {
        // Each call replaces the stored config field with a newly built object, so toString also
        // refreshes it.
        config = super.toJsonObject();
        if (!TextUtils.isEmpty(aecBinPath)) {
            JSONUtil.putQuietly(config, "aecBinPath", aecBinPath);
        }
        if (!TextUtils.isEmpty(wakeupBinPath)) {
            JSONUtil.putQuietly(config, "wakeupBinPath", wakeupBinPath);
        }

        if (!TextUtils.isEmpty(beamformingBinPath)) {
            JSONUtil.putQuietly(config, "beamformingBinPath", beamformingBinPath);
        }
        // TextUtils.isEmpty treats null as empty, so this branch always takes the else and env is
        // written as an empty string.
        if (!TextUtils.isEmpty((String) null)) {
            JSONUtil.putQuietly(config, "env", (String) null);
        }else{
            JSONUtil.putQuietly(config, "env", "");
        }
        // rollBack is written on every call, as 0 by default.
        JSONUtil.putQuietly(config, "rollBack", Integer.valueOf(rollBack));
        return config;
    }

    @Override
    public String toString() {
        return toJsonObject().toString();
    }
}
