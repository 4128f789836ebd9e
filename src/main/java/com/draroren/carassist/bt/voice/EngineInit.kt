/*
 * Declares how a voice engine is initialised, with the outcome reported through InitResult.
 */
package com.draroren.carassist.bt.voice

import android.content.Context

interface EngineInit {

    /**
     * 语音引擎初始化
     * deviceId 蓝牙地址
     */
    fun init(context: Context, initResult: InitResult?, deviceId: String? = null)
}
