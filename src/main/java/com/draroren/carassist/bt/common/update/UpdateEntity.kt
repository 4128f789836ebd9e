package com.draroren.carassist.bt.common.update

import java.io.Serializable

/**
 * What the update dialog shows: the result of an update check (see UpgradeFactory), passed to
 * UpdateDialogFragment in its arguments.
 */
class UpdateEntity : Serializable {
    var isHasUpdate: Boolean = false
    var isForce: Boolean = false
    var updateContent: String? = null
    var size: Long = 0
    var versionCode: Int = 0
    var versionName: String? = null
    var downloadUrl: String? = null
    var appStoreUrl: String? = null
}
