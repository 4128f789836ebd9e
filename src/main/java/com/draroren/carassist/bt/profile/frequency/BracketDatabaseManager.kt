/*
 * Stores which brackets each user uid has bound, and their auth status, through the
 * BracketDatabaseHelper DAO. init must run first. Until then databaseHelper is null, so every safe
 * call short-circuits: queries return empty lists or null, and writes do nothing. Rows are looked
 * up by the uid and mac pair. addAuthedBracket reuses an existing row's id, so a second add for
 * the same pair updates that row.
 */
package com.draroren.carassist.bt.profile.frequency

import android.content.Context
import android.database.SQLException
import android.util.Log

object BracketDatabaseManager {
    private const val TAG = "BracketDatabaseManager"

    private var databaseHelper: BracketDatabaseHelper? = null
    const val STATUS_UNAUTHED = -1
    const val STATUS_UNKNOWN = 0
    const val STATUS_AUTHED = 1
    private lateinit var mContext: Context

    var currentUseBracket: BracketBean? = null

    fun init(context: Context) {
        mContext = context.applicationContext

        // Repeated init calls keep the first helper; only mContext is replaced.
        if (databaseHelper == null) {
            databaseHelper = BracketDatabaseHelper(mContext)
        }
    }

    fun bondedBrackets(uid: String) = databaseHelper?.bracketDao()?.queryForEq("uid", uid)
            ?: emptyList()

    /**
     * Keeps only rows whose auth equals STATUS_AUTHED (1); unauthed (-1) and unknown (0) rows are
     * dropped.
     */
    fun bondedAuthBrackets(uid: String): List<BracketBean> {
        val result = ArrayList<BracketBean>()
        bondedBrackets(uid).forEach {
            if (it.auth == STATUS_AUTHED) {
                result.add(it)
            }
        }
        return result
    }

    /**
     * Does nothing when no row matches uid and mac; otherwise stores the new status with the
     * current time.
     */
    fun setBracketAuth(uid: String, mac: String, auth: Int) {
        findByMac(uid, mac)?.run {
            this.auth = auth
            authTimer = System.currentTimeMillis()
            databaseHelper?.bracketDao()?.update(this)
        }
    }

    private fun findByMac(uid: String, mac: String): BracketBean? {
        val dao = databaseHelper?.bracketDao()
        // If several rows share uid and mac, only the first one returned is used.
        return dao?.queryBuilder()?.where()?.eq("uid", uid)?.and()?.eq("mac", mac)?.queryForFirst()
    }

    @Synchronized
    fun addAuthedBracket(uid: String, name: String?, mac: String, type: Int, auth: Int) {
        val data = BracketBean().apply {
            this.uid = uid
            this.name = name
            this.mac = mac
            this.type = type
            this.auth = auth
            authTimer = System.currentTimeMillis()
        }

        try {
            // A null id makes createOrUpdate insert a new row, while an existing id updates that
            // row in place.
            data.id = findByMac(uid, mac)?.id
            databaseHelper?.bracketDao()?.createOrUpdate(data)
        } catch (e: SQLException) {
            Log.e(TAG, "Add bind bracket error", e)
        }
    }

    fun removeBondedBracket(uid: String, mac: String) {
        val where = databaseHelper?.bracketDao()?.queryBuilder()?.where()?.eq("uid", uid)?.and()?.eq("mac", mac)
        where?.run {
            // Deletes every row matching uid and mac, and the logged count is the number of rows
            // removed.
            val result = databaseHelper?.bracketDao()?.delete(databaseHelper?.bracketDao()?.query(this.prepare()))
            Log.i(TAG, "Remove $result brackets")
        }
    }
}
