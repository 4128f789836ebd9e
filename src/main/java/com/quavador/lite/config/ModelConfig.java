/*
 * Holds model file locations and a type, and writes them onto the base config's JSON. dataPath and
 * enabled are only set and read through the accessors.
 */
package com.quavador.lite.config;

import android.text.TextUtils;

import com.quavador.lite.BaseConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModelConfig extends BaseConfig {

    private String configPath;
    private String modelPath;//模型文件路径

    private String dataPath;
    private boolean enabled = false;

    private String type = "";

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    @Override
    public JSONObject toJsonObject() {
        JSONObject params = super.toJsonObject();
        try {
            // Each path is added only when it is non-null and non-empty, while type is always
            // written, as an empty string by default.
            if (!TextUtils.isEmpty(configPath)) {
                params.put("configPath", configPath);
            }
            if (!TextUtils.isEmpty(modelPath)) {
                params.put("modelPath", modelPath);
            }

            params.put("type", type);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The cast throws ClassCastException unless copy returns a ModelConfig.
        return (ModelConfig) super.copy();
    }


}
