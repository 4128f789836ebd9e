/*
 * Holds a named scene with flags and an optional action run on a parameter map; equals and
 * hashCode use only the name, ignoring flags and action.
 */
package com.draroren.carassist.bt.voice.scene

data class Scene(var name: String, var alwaysWakeup: Boolean, var defaultTips: Boolean = true,
                 var customAlert: Boolean = false, var things: ((o: HashMap<String, Any?>) -> Boolean)? = null) {
    override fun equals(other: Any?): Boolean {
        if (other !is Scene) return false
        if (this === other) return true
        return this.name == other.name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }
}
