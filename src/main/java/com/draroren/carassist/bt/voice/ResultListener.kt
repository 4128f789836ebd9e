package com.draroren.carassist.bt.voice

/**
 * 结果监听器
 */
interface ResultListener {
    /**
     * 处理完成后回调
     * @param success Boolean 是否处理成功
     */
    fun onResultReady(success: Boolean)
}
