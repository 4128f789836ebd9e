/*
 * Factory that returns a new PgyUpgrade on every produce call.
 */
package cn.com.zalsara.update.pgy

import cn.com.zalsara.update.UpdateManager

internal class PgyUpgradeProducer : UpdateManager.UpgradeProduce<UpdateManager.Upgradeable> {
    override fun produce(): UpdateManager.Upgradeable {
        return PgyUpgrade()
    }
}
