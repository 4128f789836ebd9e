// Stand-in for the QQ Music API contract's data types (not served): a song and a song folder with
// the fields the app's parsers read from the JSON answers (CarSong2CommTrack, QQMusicListFragment2).
package com.tencent.qqmusic.third.api.contract;

public class Data {

    /** A song of the QQ Music app. */
    public static class Song {
        public String mid;
        public String title;
        public Singer singer;
        public Album album;
        /** Length in ms. */
        public long duration;
    }

    public static class Singer {
        public String title;
    }

    public static class Album {
        public long id;
        public String title;
        public String coverUri;
    }

    /** A song folder (playlist) of the QQ Music app. */
    public static class FolderInfo {
        public String id;
        public int type;
        public String mainTitle;
        public String picUrl;
        public boolean isSongFolder;
    }
}
