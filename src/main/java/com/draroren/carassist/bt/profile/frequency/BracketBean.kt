/*
 * ORMLite maps this class to the "bracket" table, one row per paired device, keyed by a generated
 * UUID.
 */
package com.draroren.carassist.bt.profile.frequency

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.UUID

/**
 * 配对设备信息
 */
@DatabaseTable(tableName = "bracket")
class BracketBean {

    @DatabaseField(generatedId = true)
    var id: UUID ?= null

    /**
     * With mac, forms a unique pair, so one mac may repeat under different uid values.
     */
    @DatabaseField(uniqueCombo = true)
    var uid: String = ""

    @DatabaseField(uniqueCombo = true)
    var mac: String = ""

    @DatabaseField
    var type: Int = 0

    @DatabaseField
    var auth: Int = 0

    @DatabaseField
    var name: String? = null

    @DatabaseField
    var authTimer: Long = 0

    /**
     * Compares mac only, ignoring id and uid.
     */
    override fun equals(other: Any?): Boolean {
        return other is BracketBean && this.mac == other.mac
    }
}
