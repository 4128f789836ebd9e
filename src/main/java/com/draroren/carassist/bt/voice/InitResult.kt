package com.draroren.carassist.bt.voice

/**
 * 引擎初始化结果
 * success true 初始化成功
 * success false 初始化失败
 */
interface InitResult {

    /**
     * Receives the outcome for the initResult argument passed to EngineInit.init.
     */
    fun initResult(success: Boolean)
}
