/*
 * Keeps an ordered chain of handlers for a Semanteme. action offers it to each handler in list
 * order and stops at the first that returns true. It returns false when none does or the list is
 * empty.
 */
package com.lordaza.voice

import com.draroren.carassist.bt.voice.Semanteme

object ConversationAction {
    private val actions: MutableList<(Semanteme) -> Boolean> = mutableListOf()

    fun addActionFilter(action: (Semanteme) -> Boolean) {
        actions.add(action)
    }

    fun addFirstActionFilter(action: (Semanteme) -> Boolean) {
        actions.add(0, action)
    }

    fun adLastActionFilter(action: (Semanteme) -> Boolean) {
        actions.add(actions.size, action)
    }

    /**
     * Removal matches by function equality, so pass the same lambda instance that was added.
     */
    fun removeActionFilter(action: (Semanteme) -> Boolean) {
        actions.remove(action)
    }

    fun clearActionFilter() {
        actions.clear()
    }

    fun action(semanteme: Semanteme): Boolean {
        actions.forEach {
            if (it.invoke(semanteme)) {
                return true
            }
        }
        return false
    }
}
