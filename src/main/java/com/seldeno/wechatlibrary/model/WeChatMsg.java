/*
 * A plain mutable holder for one message. Each of its six fields is read and written only through
 * its own getter and setter. Nothing is checked, copied or derived along the way.
 */
package com.seldeno.wechatlibrary.model;

/**
 * A WeChat message as the WeChat web service lists it.
 */
public class WeChatMsg {

    /**
     * The String fields stay null until set, and the getters return whatever was stored, including
     * null.
     */
    private String content;
    /**
     * Holds 0 until setCreateTime is called; no unit or conversion is applied here.
     */
    private long createTime;
    private String fromUserName;
    private String toUserName;
    /**
     * msgType and type are stored independently. Setting one never changes the other, and nothing
     * in this class keeps them consistent.
     */
    private String msgType;
    private int type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
