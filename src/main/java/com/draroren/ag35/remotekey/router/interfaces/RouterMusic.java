/*
 * Contract for media lookup and playback. The three query methods answer asynchronously through a
 * GetItemsMusicCallback carrying a JSONObject. The open and search methods act directly and return
 * nothing, and getRecentlyPlayedItem is the one method that returns its answer, as a string.
 */
package com.draroren.ag35.remotekey.router.interfaces;

import com.draroren.ag35.remotekey.router.callbacks.GetItemsMusicCallback;

public interface RouterMusic {
    //获取收藏的item。
    void getItemsMusic(String method, int count, int start, GetItemsMusicCallback callback);
    //获取QPLAY上可播放的内容。
    void searchQPlay(String keyword, GetItemsMusicCallback callback);
    //获取FM信息列表。
    void getItemsRadio(String id, String type, int count, int listType, GetItemsMusicCallback callback);
    //打开最近播放的音乐。
    void openRecentlyPlayedItem();
    //打开我的收藏界面。
    void openMyCollection();
    //获取最近播放的音乐。
    String getRecentlyPlayedItem();
    //搜索并播放媒体。
    void searchMedia(String source, String type, String widgetName);
}
