/*
 * Factory that gives UpdateManager a new BaiduUpgrade, bound to the stored context, on each
 * produce call.
 */
package com.draroren.carassist.bt.profile.upgrade

import android.content.Context

import cn.com.zalsara.update.UpdateManager

class BaiduUpgradeProducer(private val context: Context) : UpdateManager.UpgradeProduce {
    override fun produce(): UpdateManager.Upgradeable {
        return BaiduUpgrade(context)
    }

}
