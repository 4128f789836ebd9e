/*
 * Provides the ORMLite SQLite helper for "bind_bracket.db", schema version 4, with one BracketBean
 * table keyed by UUID. Callers get the table's DAO from bracketDao.
 */
package com.draroren.carassist.bt.profile.frequency

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import java.util.UUID

class BracketDatabaseHelper(context: Context) :
    OrmLiteSqliteOpenHelper(context, "bind_bracket.db", null, 4) {

    private var bracketDao: Dao<BracketBean, UUID>? = null

    override fun onCreate(database: SQLiteDatabase?, connectionSource: ConnectionSource?) {
        TableUtils.createTable(connectionSource, BracketBean::class.java)
    }

    override fun onUpgrade(
        database: SQLiteDatabase?,
        connectionSource: ConnectionSource?,
        oldVersion: Int,
        newVersion: Int
    ) {
        // Any version change drops every stored bracket before recreating the table; true tells
        // ORMLite to ignore errors from the drop.
        TableUtils.dropTable<BracketBean, UUID>(bracketDao(), true)
        TableUtils.createTable(connectionSource, BracketBean::class.java)
    }

    /**
     * Synchronized so that concurrent first calls create and cache one shared DAO.
     */
    @Synchronized
    fun bracketDao(): Dao<BracketBean, UUID>? {
        if (bracketDao == null) {
            bracketDao = getDao(BracketBean::class.java)
        }
        return bracketDao
    }
}
