/*
 * Base type for message states: each has a name and enter/exit hooks.
 */
package com.draroren.carassist.wechat

abstract class WechatState(val name: String) {
    abstract fun enter(data: Any?)
    abstract fun exit()
}
