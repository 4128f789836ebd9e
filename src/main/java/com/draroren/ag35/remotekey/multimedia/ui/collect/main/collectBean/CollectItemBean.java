/*
 * Plain data holder with no logic: every getter returns what its setter stored, unset strings read
 * as null and during reads as 0. No value is checked, so type and source may hold any text.
 */
package com.draroren.ag35.remotekey.multimedia.ui.collect.main.collectBean;

/**
 * One collected entry (music, playlist, radio, album or audio) as the collect screens list it; CarSong2CommTrack turns it into a CommTrackBean or CommAlbumBean.
 */
public class CollectItemBean {
    /**
     * Kept as text, whatever form the source's id takes.
     */
    private String id;
    private String type;
    /**
     * Together with type, these are the only fields that say where the entry came from. The class
     * checks neither against a fixed list.
     */
    private String source;
    private String title;
    private String author;
    private String picUrl;
    private int during;
    private String other;
    /**
     * The spelling tackWebUrl is shared by the field and its accessors, so callers use
     * getTackWebUrl and setTackWebUrl as named.
     */
    private String tackWebUrl;
    private String lyrics;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getDuring() {
        return during;
    }

    public void setDuring(int during) {
        this.during = during;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getTackWebUrl() {
        return tackWebUrl;
    }

    public void setTackWebUrl(String tackWebUrl) {
        this.tackWebUrl = tackWebUrl;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

}
