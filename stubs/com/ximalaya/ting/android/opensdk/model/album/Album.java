// Stand-in for the audio catalogue SDK's (喜马拉雅 open SDK, not served) album, with the members
// the app calls; filled by datatrasfer.CommonRequest from its catalogue.

package com.ximalaya.ting.android.opensdk.model.album;

public class Album {
    private long id;
    private String albumTitle;
    private String albumIntro;
    private String coverUrlMiddle;
    private long includeTrackCount;
    private int isFinished;
    private boolean canDownload;
    private boolean paid;
    private String speakerIntro;
    private String albumScore;
    private long playCount;

    public Album() {
    }

    public Album(long id, String albumTitle, String albumIntro, String coverUrlMiddle, long includeTrackCount, int isFinished, boolean canDownload, boolean paid, String speakerIntro, String albumScore, long playCount) {
        this.id = id;
        this.albumTitle = albumTitle;
        this.albumIntro = albumIntro;
        this.coverUrlMiddle = coverUrlMiddle;
        this.includeTrackCount = includeTrackCount;
        this.isFinished = isFinished;
        this.canDownload = canDownload;
        this.paid = paid;
        this.speakerIntro = speakerIntro;
        this.albumScore = albumScore;
        this.playCount = playCount;
    }

    public long getId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumIntro() {
        return albumIntro;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public long getIncludeTrackCount() {
        return includeTrackCount;
    }

    public int getIsFinished() {
        return isFinished;
    }

    public boolean isCanDownload() {
        return canDownload;
    }

    public boolean isPaid() {
        return paid;
    }

    public String getSpeakerIntro() {
        return speakerIntro;
    }

    public String getAlbumScore() {
        return albumScore;
    }

    public long getPlayCount() {
        return playCount;
    }
}
