/*
 * Lazily builds one YunUpgrade and hands that same instance to every later caller.
 */
package com.draroren.carassist.bt.profile.upgrade

import android.content.Context

import cn.com.zalsara.update.UpdateManager

object UpgradeFactory {

    private var upgradeable: UpdateManager.Upgradeable? = null

    /**
     * Later calls ignore their context argument and return the instance built from the first one.
     */
    fun produce(context: Context): UpdateManager.Upgradeable {
        if (upgradeable == null) upgradeable =
            YunUpgrade(context)
        return upgradeable!!
    }

}
