package com.draroren.carassist.wechat.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One WeChat message: its text, the friend it came from or went to (column friend_id), whether it was received
 * (income) and when. selected is the list's highlight, kept in memory only.
 */
@DatabaseTable(tableName = "wechat_message")
public class WechatMessage {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "content")
    private String content;
    @DatabaseField(columnName = "friend_id", foreign = true, foreignAutoRefresh = true)
    private WechatFriend friend;
    @DatabaseField(columnName = "income")
    private boolean income;
    @DatabaseField(columnName = "timestamp")
    private long timestamp;

    private boolean selected;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public WechatFriend getFriend() {
        return friend;
    }

    public void setFriend(WechatFriend friend) {
        this.friend = friend;
    }

    public boolean getIncome() {
        return income;
    }

    public void setIncome(boolean income) {
        this.income = income;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
