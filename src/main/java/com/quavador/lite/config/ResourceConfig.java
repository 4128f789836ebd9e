/*
 * Holds one resource binary path and adds it to BaseConfig's JSON only when it is non-empty.
 * Cloning goes through BaseConfig.cloneConfig.
 */
package com.quavador.lite.config;

import android.text.TextUtils;

import com.quavador.lite.BaseConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResourceConfig extends BaseConfig {
    private String resBinPath;

    public void setResBinPath(String resBinPath) {
        this.resBinPath = resBinPath;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = super.toJson();
        try {
            if (!TextUtils.isEmpty(resBinPath)) {
                result.put("resBinPath", resBinPath);
            }
        } catch (JSONException e) {
            // On failure the base object is returned without the path.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException{
        return (ResourceConfig) super.cloneConfig();
    }
}
