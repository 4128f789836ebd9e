/*
 * Callback that CommonDialogFragment calls each time its dialog view is destroyed.
 */
package com.draroren.carassist.bt.dialog

interface DismissListener {
    fun onDismiss()
}
