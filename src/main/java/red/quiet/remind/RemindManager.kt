/*
 * Keeps reminders in SQLite through RemindDbHelper and offers add, lookup, delete and update calls
 * on them. init must run first. Until it does, the helper is null and each call returns null, an
 * empty list or 0 instead of touching the database. Adding and updating both store the next
 * occurrence from OccurrenceCalculator. The next-reminder query sorts on that value, and the
 * expiry cleanup compares it with the current time.
 */
package red.quiet.remind

import android.content.Context
import android.util.Log
import com.j256.ormlite.stmt.PreparedQuery
import java.util.Date

object RemindManager {
    /**
     * Set once by init; later init calls keep the first helper.
     */
    private var dbHelper: RemindDbHelper? = null

    /** 初始化 DB 并清理过期重复提醒 */
    fun init(context: Context) {
        if (dbHelper == null) {
            dbHelper = RemindDbHelper(context.applicationContext)
        }
        // 清理过期的重复提醒
        deleteExpiredRepeating()
    }

    /** 插入一条提醒 */
    fun addRemind(event: String, date: String, time: String, repeat: String): Remind? {
        return try {
            val remind = Remind().apply {
                this.event = event
                this.date = date
                this.time = time
                this.repeat = repeat
                // A date or time that fails to parse gives 0 here, and the past-time check below
                // then rejects it.
                this.nextOccurTimestamp = OccurrenceCalculator.computeNextOccurTimestamp(date, time, repeat)
            }

            // 不允许插入早于当前时间的提醒
            if (remind.nextOccurTimestamp + 20 < System.currentTimeMillis()) {
                Log.e("RemindDatabaseManager", "不能插入早于当前时间的提醒")
                return null
            }

            val dao = dbHelper?.getRemindDao()
            // create returns the number of rows inserted. A missing DAO counts as 0 and takes the
            // failure branch.
            val result = dao?.create(remind) ?: 0

            if (result > 0) {
                Log.d("RemindDatabaseManager", "save remind $date $time 该 $event")
                remind
            } else {
                Log.e("RemindDatabaseManager", "save $remind failed, Unknown error")
                null
            }
        } catch (e: Exception) {
            Log.e("RemindDatabaseManager", "save remind error", e)
            null
        }
    }

    /** 按主键查询 */
    fun getRemindById(id: Int): Remind? {
        return dbHelper?.getRemindDao()?.queryForId(id)
    }

    /** 获取所有提醒 */
    fun getAllReminds(): List<Remind> {
        return dbHelper?.getRemindDao()?.queryForAll() ?: emptyList()
    }

    /** 根据在列表的下标获取提醒 */
    fun getRemindAt(index: Int): Remind? {
        if (index < 0) return null
        // Reads every row on each call and indexes into the list in the order the DAO returns it.
        return dbHelper?.getRemindDao()?.queryForAll()?.let { if (index < it.size) it[index] else null }
    }

    /** 按 date + time 精确查询 */
    fun findByDateAndTime(date: String?, time: String?): List<Remind> {
        val dao = dbHelper?.getRemindDao() ?: return emptyList()
        // A blank date with a time matches rows whose date is empty, and a blank time with a date
        // matches rows whose time is empty. Otherwise both values must match exactly.
        val qb: PreparedQuery<Remind>? = if (date.isNullOrBlank() && !time.isNullOrBlank()) {
            dao.queryBuilder()?.where()?.eq("date", "")?.and()?.eq("time", time)?.prepare()
        } else if (!date.isNullOrBlank() && time.isNullOrBlank()) {
            dao.queryBuilder()?.where()?.eq("date", date)?.and()?.eq("time", "")?.prepare()
        } else {
            dao.queryBuilder()?.where()?.eq("date", date)?.and()?.eq("time", time)?.prepare()
        }
        return dao.query(qb) ?: emptyList()
    }

    /** 获取下一条即将触发的提醒 */
    val nextRemind: Remind?
        get() {
            val dao = dbHelper?.getRemindDao() ?: return null
            // Finds the earliest stored occurrence that is not yet past; queryForFirst gives that
            // one row.
            val qb = dao.queryBuilder()
                ?.orderBy("next_occur_timestamp", true)
                ?.where()
                ?.ge("next_occur_timestamp", System.currentTimeMillis())
                ?.prepare()
            return dao.queryForFirst(qb)
        }

    /** 按内容查询 */
    fun findByEvent(event: String): List<Remind> {
        return dbHelper?.getRemindDao()?.queryForEq("event", event) ?: emptyList()
    }

    /** 删除单条按 ID */
    fun deleteRemindById(id: Int): Int {
        return dbHelper?.getRemindDao()?.deleteById(id) ?: 0
    }

    /** 删除所有指定内容的提醒 */
    fun deleteByEvent(event: String): Int {
        val dao = dbHelper?.getRemindDao()
        // Deletes exactly the rows that findByEvent returns.
        return dao?.delete(findByEvent(event)) ?: 0
    }

    /** 删除所有指定日期和时间的提醒 */
    fun deleteByDateTime(date: String?, time: String?): Int {
        val dao = dbHelper?.getRemindDao()
        val count: Int = if (dao == null) 0 else dao.delete(findByDateAndTime(date, time))
        Log.i("RemindDatabaseManager", "Delete $count no use reminds")
        return count
    }

    /** 删除所有重复过期的提醒 */
    fun deleteExpiredRepeating(): Int {
        val dao = dbHelper?.getRemindDao()
        // Targets rows with a non-empty repeat code whose stored occurrence is already past.
        // One-off reminders with an empty code are left alone.
        val query = dao?.queryBuilder()?.where()
            ?.lt("next_occur_timestamp", System.currentTimeMillis())
            ?.and()
            ?.ne("repeat", "")
            ?.prepare()
        val count: Int = if (dao == null) 0 else dao.delete(dao.query(query))
        Log.i("RemindDatabaseManager", "Delete $count no use reminds")
        return count
    }

    /** 删除所有提醒 */
    fun deleteAllReminds(): Int {
        val dao = dbHelper?.getRemindDao()
        val count: Int = if (dao == null) 0 else dao.delete(dao.queryForAll())
        Log.i("RemindDatabaseManager", "Delete $count reminds")
        return count
    }

    /** 更新提醒 */
    fun updateRemind(remind: Remind) {
        // Recomputes the occurrence from the stored fields. Unlike in addRemind, a past or 0
        // result is still written.
        remind.nextOccurTimestamp = OccurrenceCalculator.computeNextOccurTimestamp(
            remind.date, remind.time, remind.repeat
        )
        dbHelper?.getRemindDao()?.update(remind)
        Log.d("RemindDatabaseManager", "remind $remind change time to ${Date(remind.nextOccurTimestamp)}")
    }
}
