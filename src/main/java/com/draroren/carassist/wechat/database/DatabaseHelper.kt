/*
 * Opens the SQLite file "wechat_message.db" at schema version 1 through OrmLite. When that file is
 * first created, it makes one table for WechatFriend and one for WechatMessage. It also hands out
 * a DAO for each of those two entities, which DatabaseManager uses for all reads and writes.
 */
package com.draroren.carassist.wechat.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

class DatabaseHelper(context: Context) :
    OrmLiteSqliteOpenHelper(context, "wechat_message.db", null, 1) {
    /**
     * Cached DAOs stay null until friendDao() or messageDao() is first called; after that the same
     * instance is returned each time.
     */
    private var friendDao: Dao<WechatFriend, Int>? = null
    private var messageDao: Dao<WechatMessage, Int>? = null
    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        // Runs only when the database file does not exist yet.
        TableUtils.createTable(
            connectionSource,
            WechatFriend::class.java
        )
        TableUtils.createTable(
            connectionSource,
            WechatMessage::class.java
        )
    }

    override fun onUpgrade(
        database: SQLiteDatabase,
        connectionSource: ConnectionSource,
        oldVersion: Int,
        newVersion: Int
    ) {
    }

    /**
     * Looks up the DAO from OrmLite on the first call and keeps it in the field, so later calls
     * skip getDao.
     */
    fun friendDao(): Dao<WechatFriend, Int>? {
        if (friendDao == null) {
            friendDao = getDao(WechatFriend::class.java)
        }
        return friendDao
    }

    fun messageDao(): Dao<WechatMessage, Int>? {
        if (messageDao == null) {
            messageDao = getDao(WechatMessage::class.java)
        }
        return messageDao
    }
}
