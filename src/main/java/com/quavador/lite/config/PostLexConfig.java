/*
 * Holds paths and flags filled in through setters and turns them into two JSON shapes, each
 * starting from BaseConfig's JSON. toJson carries the resource, net and dsp paths plus scope,
 * while toPostLexJson carries the Lua script path, binary path and upper-case flag. Null or empty
 * strings are skipped in both. A JSONException is printed and the partly filled object is still
 * returned.
 */
package com.quavador.lite.config;

import android.text.TextUtils;

import com.quavador.export.widget.Scene;
import com.quavador.lite.Languages;
import com.quavador.lite.BaseConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class PostLexConfig extends BaseConfig {

	private boolean enabled = false;

	private String resBinPath;
	private String netBinPath;
	private String dspPath;

	private String lexiconPath;
	/**
	 * Defaults to the Chinese language code, so toJson writes a scope unless it is set to null or
	 * empty.
	 */
	private String scope = Languages.CHINESE.getLanguage();
	private Scene[] scenes;


	/**
	 * Defaults to true, so toPostLexJson writes 1 unless this is turned off.
	 */
	private boolean upperCase = true;
	private String luaDir;
	private String binPath;

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setResBinPath(String resBinPath) {
        this.resBinPath = resBinPath;
	}

	public String getResBinPath() {
		return resBinPath;
	}

	public void setNetBinPath(String netBinPath) {
		this.netBinPath = netBinPath;
	}

	public void setDspPath(String dspPath) {
		this.dspPath = dspPath;
	}

	public String getLexiconPath() {
		return lexiconPath;
	}

	public void setLexiconPath(String lexiconPath) {
		this.lexiconPath = lexiconPath;
	}

	public void setScenes(Scene[] scenes) {
		this.scenes = scenes;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setUpperCase(boolean upperCase) {
		this.upperCase = upperCase;
	}

	public void setLuaDir(String luaDir) {
		this.luaDir = luaDir;
	}

	public void setBinPath(String binPath) {
		this.binPath = binPath;
	}

	@Override
	public JSONObject toJson() {
		JSONObject result = super.toJson();
		try {
			if (!TextUtils.isEmpty(resBinPath)) {
				result.put("resBinPath", resBinPath);
			}
			if (!TextUtils.isEmpty(netBinPath)) {
				result.put("netBinPath", netBinPath);
			}
			if (!TextUtils.isEmpty(dspPath)) {
				// Only the directory is sent, e.g. "/data/dsp/model.bin" becomes "/data/dsp".
				result.put("dspPath", new File(dspPath).getParent());
			}

            if (!TextUtils.isEmpty(scope)) {
                result.put("scope", scope);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public JSONObject toPostLexJson() {
		// Starts from BaseConfig's JSON rather than this class's toJson, so resource paths and
		// scope are left out here.
		JSONObject result = super.toJson();
		try {
			if (!TextUtils.isEmpty(luaDir)) {
				// The script name is appended with a slash, e.g. "/sdcard/lua" gives
				// "/sdcard/lua/post_lex.lua".
				result.put("luaPath", luaDir + "/" + "post_lex.lua");
			}
			if (!TextUtils.isEmpty(binPath)) {
				result.put("binPath", binPath);
			}
			// Always written, even when no path is set.
			result.put("upperCase", upperCase ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public Object clone() throws CloneNotSupportedException{
		// The cast throws ClassCastException if cloneConfig returns a different config type.
		return (PostLexConfig) super.cloneConfig();
	}
}
