/*
 * Parcelable holder for one album entry. Every field, including counts, flags and ids, is kept as
 * a String and copied as-is by the getters and setters. writeToParcel and readFromParcel copy the
 * sixteen fields in one fixed order, and CREATOR rebuilds an instance through the no-argument
 * constructor and readFromParcel.
 */
package com.draroren.ag35.remotekey.multimedia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommAlbumBean implements Parcelable {
    /**
     * Any field may be null; Parcel.writeString and readString carry null through unchanged.
     */
    String type;
    String albumTitle;
    String albumInfo;
    String coverUrlSmall;
    String includeTrackCount;
    String ifFinished;
    String canDownload;
    String isPaid;
    String speakerIntro;
    String albumScore;
    String id;
    String playCount;

    String userId;
    String source;
    String userAndAlbumId;
    String tapname;

    public String getTapname() {
        return tapname;
    }

    public void setTapname(String tapname) {
        this.tapname = tapname;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getUserAndAlbumId() {
        return userAndAlbumId;
    }

    public void setUserAndAlbumId(String userAndAlbumId) {
        this.userAndAlbumId = userAndAlbumId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlayCount() {
        return playCount;
    }

    public void setPlayCount(String playCount) {
        this.playCount = playCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns albumTitle; it is the only accessor whose name differs from its field.
     */
    public String getAlbuTmitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public String getAlbumInfo() {
        return albumInfo;
    }

    public void setAlbumInfo(String albumInfo) {
        this.albumInfo = albumInfo;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public void setCoverUrlSmall(String coverUrlSmall) {
        this.coverUrlSmall = coverUrlSmall;
    }

    public String getIncludeTrackCount() {
        return includeTrackCount;
    }

    public void setIncludeTrackCount(String includeTrackCount) {
        this.includeTrackCount = includeTrackCount;
    }

    public String getIfFinished() {
        return ifFinished;
    }

    public void setIfFinished(String ifFinished) {
        this.ifFinished = ifFinished;
    }

    public String getCanDownload() {
        return canDownload;
    }

    public void setCanDownload(String canDownload) {
        this.canDownload = canDownload;
    }

    public String getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(String isPaid) {
        this.isPaid = isPaid;
    }

    public String getSpeakerIntro() {
        return speakerIntro;
    }

    public void setSpeakerIntro(String speakerIntro) {
        this.speakerIntro = speakerIntro;
    }

    public String getAlbumScore() {
        return albumScore;
    }

    public void setAlbumScore(String albumScore) {
        this.albumScore = albumScore;
    }


    @Override
    public int describeContents() {
        // Zero, because only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match readFromParcel exactly, since a parcel holds no field names;
        // for example playCount is written before id, and swapping only one side would load the id
        // into playCount.
        parcel.writeString(type);
        parcel.writeString(albumTitle);
        parcel.writeString(albumInfo);
        parcel.writeString(coverUrlSmall);
        parcel.writeString(includeTrackCount);
        parcel.writeString(ifFinished);
        parcel.writeString(canDownload);
        parcel.writeString(isPaid);
        parcel.writeString(speakerIntro);
        parcel.writeString(albumScore);
        parcel.writeString(playCount);
        parcel.writeString(id);
        parcel.writeString(userId);
        parcel.writeString(source);
        parcel.writeString(userAndAlbumId);
        parcel.writeString(tapname);
    }

    /**
     * The framework looks up this CREATOR field to rebuild instances from a parcel; newArray sizes
     * arrays for typed array reads.
     */
    public static final Parcelable.Creator<CommAlbumBean> CREATOR = new Parcelable.Creator<CommAlbumBean>() {
        public CommAlbumBean[] newArray(int i) {
            return new CommAlbumBean[i];
        }

        public CommAlbumBean createFromParcel(Parcel parcel) {
            // Builds an empty instance and fills it in write order.
            CommAlbumBean  mData  = new CommAlbumBean();
            mData.readFromParcel(parcel);
            return mData;
        }
    };

    /**
     * Reads the sixteen strings in the order writeToParcel wrote them; a field added to one method
     * but not the other shifts every later field.
     */
    private void readFromParcel(Parcel parcel) {
        type = parcel.readString();
        albumTitle = parcel.readString();
        albumInfo = parcel.readString();
        coverUrlSmall = parcel.readString();
        includeTrackCount = parcel.readString();
        ifFinished = parcel.readString();
        canDownload = parcel.readString();
        isPaid = parcel.readString();
        speakerIntro = parcel.readString();
        albumScore = parcel.readString();
        playCount = parcel.readString();
        id = parcel.readString();
        userId = parcel.readString();
        source = parcel.readString();
        userAndAlbumId = parcel.readString();
        tapname = parcel.readString();
    }
}
