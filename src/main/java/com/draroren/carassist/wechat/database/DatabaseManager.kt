/*
 * Stores chat messages and the friends they belong to, looking friends up by nickname, and writes
 * bitmaps to files. init must run before any other call, because both lateinit fields are unset
 * until then and reading them throws. Saving a message first upserts its friend, then removes that
 * friend's earlier messages, so each friend keeps one row. The query methods return null when the
 * friend or the DAO is missing.
 */
package com.draroren.carassist.wechat.database

import android.content.Context
import android.graphics.Bitmap
import com.j256.ormlite.stmt.QueryBuilder
import java.io.File
import java.io.FileOutputStream

object DatabaseManager {
    private lateinit var databaseHelper: DatabaseHelper
    private lateinit var mContext: Context

    fun init(context: Context) {
        // Only the application context is kept, so the singleton does not hold on to a
        // shorter-lived Context.
        mContext = context.getApplicationContext()
        databaseHelper = DatabaseHelper(mContext)
    }

    // Only the newest message of each friend is kept.
    fun saveWechatMessage(message: String, name: String, form: Boolean, avatar: String?) {
        // The friend is inserted or updated first, so it already exists when the message row links
        // to it through friend_id.
        val friend = saveFriend(name, avatar)
        val wechatMessage = WechatMessage()
        wechatMessage.setContent(message)
        wechatMessage.setFriend(friend)
        // The form argument is stored as the income flag.
        wechatMessage.setIncome(form)
        wechatMessage.setTimestamp(System.currentTimeMillis())
        // Every earlier message of this friend is deleted before the new one is created, which is
        // what leaves only the newest message.
        databaseHelper.messageDao()?.delete(wechatMessages(friend))
        databaseHelper.messageDao()?.create(wechatMessage)
    }

    fun wechatMessages(name: String): List<WechatMessage>? {
        val friend: WechatFriend = friend(name) ?: return null
        return wechatMessages(friend)
    }

    fun wechatMessages(friend: WechatFriend): List<WechatMessage>? {
        // OrmLite compares the friend_id column with the id of the friend object passed in.
        return databaseHelper.messageDao()?.queryForEq("friend_id", friend)
    }

    fun newestWechatMessage(name: String): WechatMessage? {
        val friend: WechatFriend = friend(name) ?: return null
        val builder = databaseHelper.messageDao()?.queryBuilder()
        // Sorting by timestamp descending makes queryForFirst return the latest message for this
        // friend.
        val where = builder?.orderBy("timestamp", false)?.where()?.eq("friend_id", friend) ?: return null
        return databaseHelper.messageDao()?.queryForFirst(where.prepare())
    }

    fun friend(name: String): WechatFriend? {
        val queryBuilder: QueryBuilder<WechatFriend, Int>? = databaseHelper.friendDao()?.queryBuilder()
        // Matches the nick exactly; if several rows share a nick, only the first is returned.
        val where = queryBuilder?.where()?.eq("nick", name) ?: return null
        return databaseHelper.friendDao()?.queryForFirst(where.prepare())
    }

    fun allFriend(): List<WechatFriend>? {
        return databaseHelper.friendDao()?.queryForAll()
    }

    fun saveFriend(nick: String, avatar: String?): WechatFriend {
        // Reusing the row found for this nick makes createOrUpdate update it instead of inserting
        // a second friend with the same nick.
        var friend: WechatFriend? = friend(nick)
        if (friend == null) {
            friend = WechatFriend()
        }
        friend.setNick(nick)
        // A null avatar leaves any stored avatar unchanged.
        if (avatar != null) {
            friend.setAvatar(avatar)
        }
        databaseHelper.friendDao()?.createOrUpdate(friend)
        return friend
    }

    /**
     * Returns the absolute path of the written file, or null for a null bitmap or any Exception.
     * The format comes from the name's ending at quality 100: "a.png" gives PNG, "a.jpg" gives
     * JPEG, and "a.jpeg" gives WEBP.
     */
    fun saveBitmap(bitmap: Bitmap?, path: String, name: String): String? {
        if (bitmap == null) return null
        var outputStream: FileOutputStream? = null
        val absolutePath = try {
            val file = File(path, name)
            outputStream = FileOutputStream(file)
            if (name.endsWith(".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            } else if (name.endsWith("jpg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            } else {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 100, outputStream)
            }
            outputStream.flush()
            file.absolutePath
        } catch (e: Exception) {
            // The stream is closed and the Exception is swallowed, so the caller only sees null.
            outputStream?.close()
            return null
        } catch (e: Throwable) {
            // Throwables that are not Exceptions are rethrown after the stream is closed.
            outputStream?.close()
            throw e
        }
        outputStream?.close()
        return absolutePath
    }
}
