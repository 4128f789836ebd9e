/*
 * The reply of getMusicCount. datas is an int, so a reply that lacks it leaves 0, which looks the
 * same as a real count of zero.
 */
package com.draroren.ag35.remotekey.base.data.bean;

/**
 * The number of the user's collected items.
 */
public class MusicCountBean {

    private String code;
    private String msg;
    private int datas;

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

    public int getDatas() {
        return datas;
    }

    public void setDatas(int datas) {
        this.datas = datas;
    }
}
