/*
 * Opens the ORMLite SQLite database remind.db at schema version 1. It creates the Remind table on
 * first creation and caches one DAO for it.
 */
package red.quiet.remind

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import java.sql.SQLException

class RemindDatabaseHelper(context: Context) :
    OrmLiteSqliteOpenHelper(
        context,
        "remind.db", null, 1
    ) {

    private var remindDao: Dao<Remind, Int>? = null

    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        TableUtils.createTable(connectionSource, Remind::class.java)
    }

    /**
     * Upgrades are ignored, so raising the version leaves existing tables as they are.
     */
    override fun onUpgrade(
        database: SQLiteDatabase,
        connectionSource: ConnectionSource,
        oldVersion: Int,
        newVersion: Int
    ) {
        // do nothing
    }

    @Throws(SQLException::class)
    fun remindDao(): Dao<Remind, Int> {
        // The DAO is built on the first call and reused afterwards. If getDao throws SQLException,
        // the field stays null and the next call tries again.
        if (remindDao == null) {
            remindDao = getDao(Remind::class.java)
        }
        return remindDao as Dao<Remind, Int>
    }
}
