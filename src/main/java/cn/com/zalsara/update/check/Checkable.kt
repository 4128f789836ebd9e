package cn.com.zalsara.update.check

/**
 * Starts an update check and reports through a listener, which may be null.
 */
interface Checkable {
    fun checkUpdate(onCheckListener: OnCheckListener?)
}
