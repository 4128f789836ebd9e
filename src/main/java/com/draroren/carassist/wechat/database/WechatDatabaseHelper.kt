/*
 * Opens an SQLite database through OrmLite and creates the WechatFriend and WechatMessage tables
 * when the database is first created. It hands out a DAO for each entity, looked up on first
 * request and cached in a field so later calls return the same instance.
 */
package com.draroren.carassist.wechat.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

class WechatDatabaseHelper(context: Context) : OrmLiteSqliteOpenHelper(context, "wechat_message.db", null, 1) {

    private var friendDao: Dao<WechatFriend, Int>? = null
    private var messageDao: Dao<WechatMessage, Int>? = null

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet, so both tables
     * are created together on first open.
     */
    override fun onCreate(database: SQLiteDatabase?, source: ConnectionSource?) {
        TableUtils.createTable(source, WechatFriend::class.java)
        TableUtils.createTable(source, WechatMessage::class.java)
    }

    override fun onUpgrade(
        database: SQLiteDatabase?,
        source: ConnectionSource?,
        oldVersion: Int,
        newVersion: Int
    ) {
    }

    fun getFriendDao(): Dao<WechatFriend, Int>? {
        if (friendDao == null) {
            friendDao = getDao(WechatFriend::class.java)
        }
        return friendDao
    }

    fun getMessageDao(): Dao<WechatMessage, Int>? {
        if (messageDao == null) {
            messageDao = getDao(WechatMessage::class.java)
        }
        return messageDao
    }
}
