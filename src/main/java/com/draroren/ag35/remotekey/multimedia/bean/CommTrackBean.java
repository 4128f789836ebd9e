/*
 * Plain track record that moves three ways: greendao maps its fields to table columns, the full
 * constructor builds one from all of them, and Parcelable flattens it to a Parcel and back.
 * writeToParcel and readFromParcel walk the same 26 fields in the same order: three ints, one
 * long, then 22 strings. CREATOR goes through the Parcel constructor into readFromParcel. No field
 * is checked or derived here, and every accessor reads or writes exactly one field.
 */
package com.draroren.ag35.remotekey.multimedia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A track of any source (audio catalogue, radio, QQ Music, local), stored in table COMM_TRACK_BEAN
 * by greendao/CommTrackBeanDao (field order = column order) and passed over the IMusicPlayer AIDL.
 */
@Entity
public class CommTrackBean implements Parcelable {
    /**
     * The three ints lead the Parcel order, followed by lastPlayTime, the only long.
     */
    private int duration;
    private int isPlay;
    private int currentPlayingTime;
    /**
     * Written with writeLong and read with readLong, so the full 64-bit value survives the round
     * trip.
     */
    private long lastPlayTime;
    /**
     * From here on every field is a String. Any of them may be null, since Parcel's writeString
     * and readString carry null through.
     */
    private String type;
    private String id;
    private String albumCoverUrlSmall;
    private String avatarUrl;
    private String announcerName;
    private String announcerID;
    private String trackCoverUrlSmall;
    private String trackTitle;
    private String canDownload;
    private String albumTitle;
    private String albumId;
    private String tackBufferAddress;
    private String caverBufferAddress;
    private String userId;
    private String tackWebUrl;
    private String source;
    private String startTime;
    private String endTime;
    private String tapname;
    /** user id + track id: the primary key. */
    @Id
    private String userandTrackId;
    private String collected;
    private String lyricUrl;

    /**
     * Leaves every String null and every number 0 until setters or readFromParcel fill it in.
     */
    public CommTrackBean() {
    }

    /**
     * Takes all 26 fields in declaration order, so a caller with a table row can pass its columns
     * straight through. Swapping two String arguments still compiles but stores each value in the
     * wrong field and column.
     */
    public CommTrackBean(int duration, int isPlay, int currentPlayingTime, long lastPlayTime, String type, String id, String albumCoverUrlSmall, String avatarUrl, String announcerName, String announcerID, String trackCoverUrlSmall, String trackTitle, String canDownload, String albumTitle, String albumId, String tackBufferAddress, String caverBufferAddress, String userId, String tackWebUrl, String source, String startTime, String endTime, String tapname, String userandTrackId, String collected, String lyricUrl) {
        this.duration = duration;
        this.isPlay = isPlay;
        this.currentPlayingTime = currentPlayingTime;
        this.lastPlayTime = lastPlayTime;
        this.type = type;
        this.id = id;
        this.albumCoverUrlSmall = albumCoverUrlSmall;
        this.avatarUrl = avatarUrl;
        this.announcerName = announcerName;
        this.announcerID = announcerID;
        this.trackCoverUrlSmall = trackCoverUrlSmall;
        this.trackTitle = trackTitle;
        this.canDownload = canDownload;
        this.albumTitle = albumTitle;
        this.albumId = albumId;
        this.tackBufferAddress = tackBufferAddress;
        this.caverBufferAddress = caverBufferAddress;
        this.userId = userId;
        this.tackWebUrl = tackWebUrl;
        this.source = source;
        this.startTime = startTime;
        this.endTime = endTime;
        this.tapname = tapname;
        this.userandTrackId = userandTrackId;
        this.collected = collected;
        this.lyricUrl = lyricUrl;
    }

    /**
     * Used by CREATOR; it delegates so the read order is kept in one place.
     */
    protected CommTrackBean(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Public so an existing object can be refilled from a Parcel, as AIDL-generated code does for
     * out and inout parameters. It must read exactly the types and order that writeToParcel wrote.
     * Example: slot 4 is the long lastPlayTime. Reading it with readInt would make the following
     * readString start partway through the long, misaligning all 22 strings after it.
     */
    public void readFromParcel(Parcel in) {
        duration = in.readInt();
        isPlay = in.readInt();
        currentPlayingTime = in.readInt();
        lastPlayTime = in.readLong();
        type = in.readString();
        id = in.readString();
        albumCoverUrlSmall = in.readString();
        avatarUrl = in.readString();
        announcerName = in.readString();
        announcerID = in.readString();
        trackCoverUrlSmall = in.readString();
        trackTitle = in.readString();
        canDownload = in.readString();
        albumTitle = in.readString();
        albumId = in.readString();
        tackBufferAddress = in.readString();
        caverBufferAddress = in.readString();
        userId = in.readString();
        tackWebUrl = in.readString();
        source = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        tapname = in.readString();
        userandTrackId = in.readString();
        collected = in.readString();
        lyricUrl = in.readString();
    }

    /**
     * The write order must match readFromParcel step for step. A new field added to the class must
     * go in at the same place in both methods, or the other side loses it or shifts every later
     * field. flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
        dest.writeInt(isPlay);
        dest.writeInt(currentPlayingTime);
        dest.writeLong(lastPlayTime);
        dest.writeString(type);
        dest.writeString(id);
        dest.writeString(albumCoverUrlSmall);
        dest.writeString(avatarUrl);
        dest.writeString(announcerName);
        dest.writeString(announcerID);
        dest.writeString(trackCoverUrlSmall);
        dest.writeString(trackTitle);
        dest.writeString(canDownload);
        dest.writeString(albumTitle);
        dest.writeString(albumId);
        dest.writeString(tackBufferAddress);
        dest.writeString(caverBufferAddress);
        dest.writeString(userId);
        dest.writeString(tackWebUrl);
        dest.writeString(source);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(tapname);
        dest.writeString(userandTrackId);
        dest.writeString(collected);
        dest.writeString(lyricUrl);
    }

    /**
     * 0 says the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this public static field; Parcel and AIDL code look it up by name to
     * rebuild a CommTrackBean.
     */
    public static final Creator<CommTrackBean> CREATOR = new Creator<CommTrackBean>() {
        @Override
        public CommTrackBean createFromParcel(Parcel in) {
            return new CommTrackBean(in);
        }

        // Returns an array of nulls of the requested size, for reading typed arrays.
        @Override
        public CommTrackBean[] newArray(int size) {
            return new CommTrackBean[size];
        }
    };

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getIsPlay() {
        return isPlay;
    }

    public void setIsPlay(int isPlay) {
        this.isPlay = isPlay;
    }

    public int getCurrentPlayingTime() {
        return currentPlayingTime;
    }

    public void setCurrentPlayingTime(int currentPlayingTime) {
        this.currentPlayingTime = currentPlayingTime;
    }

    /**
     * The only long field; it is also the fourth value in the Parcel.
     */
    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAlbumCoverUrlSmall() {
        return albumCoverUrlSmall;
    }

    public void setAlbumCoverUrlSmall(String albumCoverUrlSmall) {
        this.albumCoverUrlSmall = albumCoverUrlSmall;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAnnouncerName() {
        return announcerName;
    }

    public void setAnnouncerName(String announcerName) {
        this.announcerName = announcerName;
    }

    public String getAnnouncerID() {
        return announcerID;
    }

    public void setAnnouncerID(String announcerID) {
        this.announcerID = announcerID;
    }

    public String getTrackCoverUrlSmall() {
        return trackCoverUrlSmall;
    }

    public void setTrackCoverUrlSmall(String trackCoverUrlSmall) {
        this.trackCoverUrlSmall = trackCoverUrlSmall;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public void setTrackTitle(String trackTitle) {
        this.trackTitle = trackTitle;
    }

    public String getCanDownload() {
        return canDownload;
    }

    public void setCanDownload(String canDownload) {
        this.canDownload = canDownload;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * The value is returned as stored; no path or URL is built from it here.
     */
    public String getTackBufferAddress() {
        return tackBufferAddress;
    }

    public void setTackBufferAddress(String tackBufferAddress) {
        this.tackBufferAddress = tackBufferAddress;
    }

    public String getCaverBufferAddress() {
        return caverBufferAddress;
    }

    public void setCaverBufferAddress(String caverBufferAddress) {
        this.caverBufferAddress = caverBufferAddress;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTackWebUrl() {
        return tackWebUrl;
    }

    public void setTackWebUrl(String tackWebUrl) {
        this.tackWebUrl = tackWebUrl;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTapname() {
        return tapname;
    }

    public void setTapname(String tapname) {
        this.tapname = tapname;
    }

    public String getUserandTrackId() {
        return userandTrackId;
    }

    public void setUserandTrackId(String userandTrackId) {
        this.userandTrackId = userandTrackId;
    }

    public String getCollected() {
        return collected;
    }

    public void setCollected(String collected) {
        this.collected = collected;
    }

    /**
     * lyricUrl is the last field written and read, and the last column.
     */
    public String getLyricUrl() {
        return lyricUrl;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }
}
