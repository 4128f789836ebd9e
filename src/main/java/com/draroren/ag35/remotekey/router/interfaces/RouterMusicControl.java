/*
 * Contract for driving playback: sync, play, pause and resume go in through these methods, and
 * playback events come back through the MusicNotifyListener set here.
 */
package com.draroren.ag35.remotekey.router.interfaces;

import com.draroren.ag35.remotekey.router.listeners.MusicNotifyListener;

import org.json.JSONObject;

public interface RouterMusicControl {
    //同步数据。
    void syncData(JSONObject json);
    //设置音乐通知监听。
    void setMusicNotifyListener(MusicNotifyListener listener);
    //播放音乐。
    void playMusic(String src, String title, int alreadPlayTime, String source);
    //暂停播放。
    void pauseMusic(int duration);
    //恢复播放。
    void resumeMusic(int duration);
}
