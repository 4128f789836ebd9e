/*
 * Opens the remind.db SQLite database through OrmLite and hands out one cached DAO for Remind rows
 * keyed by Int.
 */
package red.quiet.remind

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

class RemindDbHelper internal constructor(context: Context) : OrmLiteSqliteOpenHelper(
    context,
    DATABASE_NAME,
    null,
    DATABASE_VERSION
) {
    /**
     * Filled on the first getRemindDao call and reused after that.
     */
    private var remindDao: Dao<Remind, Int>? = null
    override fun onCreate(sqLiteDatabase: SQLiteDatabase, connectionSource: ConnectionSource) {
        // Runs only when the database file is first created.
        TableUtils.createTable(connectionSource, Remind::class.java)
    }

    /**
     * A version change leaves the existing table as it is.
     */
    override fun onUpgrade(
        sqLiteDatabase: SQLiteDatabase,
        connectionSource: ConnectionSource,
        oldVersion: Int,
        newVersion: Int
    ) { /* do nothing */
    }

    fun getRemindDao(): Dao<Remind, Int>? {
        if (remindDao == null) {
            remindDao = getDao(Remind::class.java)
        }
        return remindDao
    }

    companion object {
        private const val DATABASE_NAME = "remind.db"
        private const val DATABASE_VERSION = 1
    }
}
