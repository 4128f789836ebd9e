// Stand-in for the audio catalogue SDK's (喜马拉雅 open SDK, not served) track, with the members
// the app calls; filled by datatrasfer.CommonRequest from its catalogue.

package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

public class Track {
    private long dataId;
    private String kind;
    private String trackTitle;
    private String coverUrlSmall;
    private String coverUrlMiddle;
    private String coverUrlLarge;
    private int duration;
    private int categoryId;
    private boolean canDownload;
    private String playUrl32;
    private String downloadUrl;
    private Announcer announcer;
    private SubordinatedAlbum album;

    public Track() {
    }

    public Track(long dataId, String kind, String trackTitle, String coverUrlSmall, String coverUrlMiddle, String coverUrlLarge, int duration, int categoryId, boolean canDownload, String playUrl32, String downloadUrl, Announcer announcer, SubordinatedAlbum album) {
        this.dataId = dataId;
        this.kind = kind;
        this.trackTitle = trackTitle;
        this.coverUrlSmall = coverUrlSmall;
        this.coverUrlMiddle = coverUrlMiddle;
        this.coverUrlLarge = coverUrlLarge;
        this.duration = duration;
        this.categoryId = categoryId;
        this.canDownload = canDownload;
        this.playUrl32 = playUrl32;
        this.downloadUrl = downloadUrl;
        this.announcer = announcer;
        this.album = album;
    }

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public void setCoverUrlSmall(String coverUrlSmall) {
        this.coverUrlSmall = coverUrlSmall;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public void setCoverUrlMiddle(String coverUrlMiddle) {
        this.coverUrlMiddle = coverUrlMiddle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public void setCoverUrlLarge(String coverUrlLarge) {
        this.coverUrlLarge = coverUrlLarge;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isCanDownload() {
        return canDownload;
    }

    public String getPlayUrl32() {
        return playUrl32;
    }

    public void setPlayUrl32(String playUrl32) {
        this.playUrl32 = playUrl32;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    public void setAnnouncer(Announcer announcer) {
        this.announcer = announcer;
    }

    public SubordinatedAlbum getAlbum() {
        return album;
    }

    public void setAlbum(SubordinatedAlbum album) {
        this.album = album;
    }
}
