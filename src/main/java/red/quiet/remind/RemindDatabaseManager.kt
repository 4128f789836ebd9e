/*
 * Stores reminders in a database through a helper that init creates once; until init runs, every
 * call here returns null, 0 or an empty list. save works out each row's next occurrence with
 * RemindUtil and stores it in next_occur_timestamp. findOccurNext, clearNoUse and
 * updateRemindNextOccur then read or rewrite that column. Other lookups and deletes match on id,
 * event, list position or the date and time strings.
 */
package red.quiet.remind

import android.content.Context
import android.util.Log
import java.sql.SQLException
import java.util.Date

object RemindDatabaseManager {
    private var remindDatabaseHelper: RemindDatabaseHelper? = null
    private val TAG = "RemindDatabaseManager"

    /**
     * Later calls reuse the first helper and ignore new contexts, but each call still runs
     * clearNoUse.
     */
    fun init(context: Context) {
        if (remindDatabaseHelper == null) {
            remindDatabaseHelper = RemindDatabaseHelper(context.applicationContext)
        }
        this.clearNoUse()
    }

    /**
     * A blank repeat gives a one-off reminder at the given date and time.
     */
    fun save(event: String, date: String, time: String, repeat: String = ""): Remind? {
        try {
            val remind = Remind().apply {
                this.event = event
                this.date = date
                this.time = time
                this.repeat = repeat
                // 计算首次提醒时间
                this.nextOccurTimestamp = RemindUtil.toNextOccurTime(date, time, repeat)
            }
            // 增加时间冗余
            if (remind.nextOccurTimestamp + 20 < System.currentTimeMillis()) {
                Log.e(TAG, "不能插入早于当前时间的提醒")
                return null
            }
            // A missing helper counts as 0 and is reported as a failed insert.
            val count = remindDatabaseHelper?.remindDao()?.create(remind) ?: 0
            if (count > 0) {
                // "插入" "成功"
                Log.d(TAG, "save remind $date $time 该 $event")
                return remind
            } else {
                // "插入" "失败"
                Log.e(TAG, "save $remind failed, Unknown error")
            }
        } catch (e: Exception) {
            Log.e(TAG, "save remind error", e)
        }
        return null
    }

    fun find(id: Int): Remind? {
        return remindDatabaseHelper?.remindDao()?.queryForId(id)
    }

    fun all(): List<Remind> {
        return remindDatabaseHelper?.remindDao()?.queryForAll() ?: emptyList()
    }

    @Throws(SQLException::class)
    fun findByIndex(index: Int): Remind? {
        if (index < 0) {
            return null
        }
        val reminds = remindDatabaseHelper?.remindDao()?.queryForAll()
        if (reminds != null && index < reminds.size) {
            return reminds[index]
        }
        return null
    }

    @Throws(SQLException::class)
    fun findDataTime(date: String?, time: String?): List<Remind> {
        val dao = remindDatabaseHelper?.remindDao()
        // A blank date matches rows stored with an empty date and the given time. A blank time
        // matches rows with the given date and an empty time.
        val query = when {
            date.isNullOrBlank() && !time.isNullOrBlank() -> dao?.queryBuilder()
                ?.where()?.eq("date", "")
                ?.and()?.eq("time", time)
                ?.prepare()
            !date.isNullOrBlank() && time.isNullOrBlank() -> dao?.queryBuilder()
                ?.where()?.eq("date", date)
                ?.and()?.eq("time", "")
                ?.prepare()
            else -> dao?.queryBuilder()
                ?.where()?.eq("date", date)
                ?.and()?.eq("time", time)
                ?.prepare()
        }
        return dao?.query(query) ?: emptyList()
    }

    fun findOccurNext(): Remind? {
        val dao = remindDatabaseHelper?.remindDao()
        // Picks the row with the smallest next_occur_timestamp that is not yet in the past.
        val query = dao?.queryBuilder()
            ?.orderBy("next_occur_timestamp", true)
            ?.where()?.ge("next_occur_timestamp", System.currentTimeMillis())
            ?.prepare()
        return dao?.queryForFirst(query)
    }

    @Throws(SQLException::class)
    fun find(event: String): List<Remind> {
        return remindDatabaseHelper?.remindDao()?.queryForEq("event", event) ?: emptyList()
    }

    fun remove(id: Int): Int {
        return remindDatabaseHelper?.remindDao()?.deleteById(id) ?: 0
    }

    fun remove(event: String): Int {
        val dao = remindDatabaseHelper?.remindDao()
        return dao?.delete(this.find(event)) ?: 0
    }

    fun removeDataTime(date: String?, time: String?): Int {
        val dao = remindDatabaseHelper?.remindDao()
        val noUseList = this.findDataTime(date, time)
        val count = dao?.delete(noUseList) ?: 0
        Log.i(TAG, "Delete $count no use reminds")
        return count
    }

    /**
     * Deletes rows whose next occurrence is before now and whose repeat is not empty.
     */
    fun clearNoUse(): Int {
        val dao = remindDatabaseHelper?.remindDao()
        val query = dao?.queryBuilder()?.where()
            ?.lt("next_occur_timestamp", System.currentTimeMillis())
            ?.and()?.ne("repeat", "")
            ?.prepare()
        val noUseList = dao?.query(query)
        val count = dao?.delete(noUseList) ?: 0
        Log.i(TAG, "Delete $count no use reminds")
        return count
    }

    fun removeAll(): Int {
        val dao = remindDatabaseHelper?.remindDao()
        val reminds = remindDatabaseHelper?.remindDao()?.queryForAll()
        val count = dao?.delete(reminds) ?: 0
        Log.i(TAG, "Delete $count reminds")
        return count
    }

    /**
     * Recomputes from the current time. For "W1W5" at 09:00 on a Tuesday, the base day is moved to
     * today. Monday 09:00 has passed, so the result is Friday 09:00.
     */
    fun updateRemindNextOccur(remind: Remind) {
        remind.nextOccurTimestamp = RemindUtil.toNextOccurTime(remind.date, remind.time, remind.repeat)
        remindDatabaseHelper?.remindDao()?.update(remind)
        Log.d(TAG, "remind $remind change time to ${Date(remind.nextOccurTimestamp)}")
    }
}
