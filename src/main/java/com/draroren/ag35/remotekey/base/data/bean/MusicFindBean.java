package com.draroren.ag35.remotekey.base.data.bean;

import java.util.List;

/**
 * The user's collected songs or playlists.
 */
public class MusicFindBean {

    private String code;
    private String msg;
    private List<DatasBean> datas;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DatasBean> getDatas() {
        return datas;
    }

    public void setDatas(List<DatasBean> datas) {
        this.datas = datas;
    }

    /**
     * One collected item; its fields are the ones the music screens read.
     */
    /** A collected item as the server keeps it; the music service reads it as a CollectItemBean. */
    public static class DatasBean {
        private String id;
        private String type;
        private String source;
        private String title;
        private String author;
        private String picUrl;
        private int during;
        private String other;
        private String tackWebUrl;
        private String lyrics;
    }
}
