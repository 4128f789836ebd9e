/*
 * Lazily builds a single UpdateProvider on the first getManager call and returns that same
 * instance afterwards, so contexts passed later are ignored.
 */
package com.draroren.carassist.bt.profile.update

import android.content.Context
import cn.com.zalsara.update.UpdateInstaller

object UpdateManagerHolder {
    private var manager: UpdateInstaller.UpdateCallback? = null

    fun getManager(context: Context): UpdateInstaller.UpdateCallback {
        if (manager == null) {
            manager = UpdateProvider(context)
        }

        return manager!!
    }
}
