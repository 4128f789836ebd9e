/*
 * Passes a Semanteme to the registered handlers in the order they were added, until one reports it
 * handled.
 */
package com.lordaza.voice

import com.draroren.carassist.bt.voice.Semanteme

/**
 * 语义识别结果处理注册中心。
 * 可通过 addAction 注册自定义逻辑。
 * 返回 true 表示已处理，停止继续传递。
 */
object SemanticActionRegistry {
    private val actions: MutableList<(Semanteme) -> Boolean> = mutableListOf()

    fun addAction(action: (Semanteme) -> Boolean) {
        actions.add(action)
    }

    /**
     * Returns false when the list is empty or every handler declines. Handlers after the first
     * true are not invoked.
     */
    fun dispatch(semanteme: Semanteme): Boolean {
        for (action in actions) {
            if (action.invoke(semanteme)) return true
        }
        return false
    }
}
