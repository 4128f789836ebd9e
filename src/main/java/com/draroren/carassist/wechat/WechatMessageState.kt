/*
 * Base for send-flow states; enter receives the tag passed through WechatMessageStateManager.
 */
package com.draroren.carassist.wechat

/**
 * 发微信状态机
 */
abstract class WechatMessageState constructor(var name: String) {
    abstract fun enter(tag: Any?)

    abstract fun exit()
}
