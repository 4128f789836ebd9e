/*
 * Singleton store for chat contacts and their messages, backed by WechatDatabaseHelper, plus a
 * helper that writes bitmaps to disk. init must run before any other method, because the lateinit
 * fields are set only there and reading them earlier throws. Saving a message first inserts or
 * updates the friend by nickname, then replaces that friend's stored messages with the new one.
 * Lookups match friends by exact nickname and read messages through the friend_id column.
 */
package com.draroren.carassist.wechat.database

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object WechatRepository {

    private lateinit var appContext: Context
    private lateinit var databaseHelper: WechatDatabaseHelper

    fun init(context: Context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an Activity.
        appContext = context.applicationContext
        databaseHelper = WechatDatabaseHelper(appContext)
    }

    fun saveMessage(message: String, name: String, income: Boolean, avatar: String?) {
        val wechatFriend = saveFriend(name, avatar)
        val wechatMessage = WechatMessage().apply {
            this.content = message
            this.friend = wechatFriend
            this.income = income
            this.timestamp = System.currentTimeMillis()
        }
        // Only the latest message of each friend is kept
        databaseHelper.getMessageDao()?.apply {
            delete(getMessagesByFriend(wechatFriend))
            create(wechatMessage)
        }
    }

    fun getMessagesByFriend(wechatFriend: WechatFriend): List<WechatMessage>? {
        return databaseHelper.getMessageDao()?.queryForEq("friend_id", wechatFriend)
    }

    fun getLatestMessage(name: String): WechatMessage? {
        return findFriendByNick(name)?.let {
            val builder = databaseHelper.getMessageDao()?.queryBuilder()?.apply {
                // Sorting by descending timestamp makes queryForFirst return the friend's newest
                // message.
                orderBy("timestamp", false)
            }
            val where = builder?.where()?.eq("friend_id", it)
            where?.let { condition ->
                databaseHelper.getMessageDao()?.queryForFirst(condition.prepare())
            }
        }
    }

    fun findFriendByNick(name: String): WechatFriend? {
        val dao = databaseHelper.getFriendDao()
        // If the DAO is unavailable, no friend is found and null is returned.
        val where = dao?.queryBuilder()?.where()?.eq("nick", name) ?: return null
        return databaseHelper.getFriendDao()?.queryForFirst(where.prepare())
    }

    fun getAllFriends(): List<WechatFriend>? {
        return databaseHelper.getFriendDao()?.queryForAll()
    }

    fun saveFriend(nick: String, avatar: String?): WechatFriend {
        // An existing friend with this nick is updated in place, and a null avatar keeps the
        // stored value instead of clearing it.
        return (findFriendByNick(nick) ?: WechatFriend()).apply {
            this.nick = nick
            avatar?.let {
                this.avatar = it
            }
            databaseHelper.getFriendDao()?.createOrUpdate(this)
        }
    }

    fun saveBitmap(bitmap: Bitmap?, dir: String, fileName: String): String? {
        if (bitmap == null) {
            return null
        }
        var stream: FileOutputStream? = null
        return try {
            val file = File(dir, fileName)
            stream = FileOutputStream(file)
            // The format follows the file name's suffix, for example "a.png" gives PNG, "a.jpg"
            // gives JPEG, and anything else gives WEBP.
            val format = when {
                fileName.endsWith(".png") -> Bitmap.CompressFormat.PNG
                fileName.endsWith("jpg") -> Bitmap.CompressFormat.JPEG
                else -> Bitmap.CompressFormat.WEBP
            }
            bitmap.compress(format, 100, stream)
            stream.flush()
            file.absolutePath
        } catch (ex: Exception) {
            null
        } finally {
            stream?.close()
        }
    }
}
