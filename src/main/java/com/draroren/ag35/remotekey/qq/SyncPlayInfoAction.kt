/*
 * Defers a call to manager.syncCurrentPlayInfo, passing the stored needCheckListChange string.
 */
package com.draroren.ag35.remotekey.qq

internal class SyncPlayInfoAction(
    private val manager: QQMusicManager,
    private val needCheckListChange: String
) :
    () -> Unit {
    override fun invoke() {
        manager.syncCurrentPlayInfo(needCheckListChange)
    }

}
