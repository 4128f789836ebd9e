package com.draroren.carassist.bt.common.util

import android.content.Context

/**
 * Window helpers for the main screen.
 */
object ActivityTracker {

    /**
     * Height of the system status bar in pixels, 0 when the system does not declare one.
     */
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
