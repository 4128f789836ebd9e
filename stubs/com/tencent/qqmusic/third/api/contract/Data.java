// Stand-in for the QQ Music API contract's data types (not served); QQMusicManager only keeps
// lists of them, so they carry no members.
package com.tencent.qqmusic.third.api.contract;

public class Data {

    /** A song of the QQ Music app. */
    public static class Song {
    }

    /** A song folder (playlist) of the QQ Music app. */
    public static class FolderInfo {
    }
}
