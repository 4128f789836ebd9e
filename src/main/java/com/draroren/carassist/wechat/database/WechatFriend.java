/*
 * ORMLite entity for the wechat_friend table. It holds a generated integer id, a nickname and an
 * avatar path behind plain getters and setters.
 */
package com.draroren.carassist.wechat.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A WeChat sender, by nickname, with the path of its saved avatar.
 */
@DatabaseTable(tableName = "wechat_friend")
public class WechatFriend {
    /**
     * The database assigns the id on insert; a new object keeps 0 until it is created.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "nick")
    private String nick;
    @DatabaseField(columnName = "avatar")
    private String avatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
