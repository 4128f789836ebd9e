/*
 * Events the music side raises toward its host: pause, resume, play, connection state, store
 * results and voice search lists. getMusicUrl asks the host for a URL, which comes back through
 * the given GetRadioUrlCallback.
 */
package com.draroren.ag35.remotekey.router.listeners;

import com.draroren.ag35.remotekey.router.callbacks.GetRadioUrlCallback;

import org.json.JSONObject;

public interface MusicNotifyListener {
    void onPauseMusic();
    void onResumeMusic();
    void onPlayMusic(String source, String fileName);
    void getMusicUrl(String source, String isPlay, GetRadioUrlCallback callback);
    void onConnectStateChanged(boolean connected);
    void onStoreMusic(boolean storeResult, int state, String name);
    void onVoiceSearchList(JSONObject result);
}
