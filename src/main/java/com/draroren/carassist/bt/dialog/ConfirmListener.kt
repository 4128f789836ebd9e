/*
 * Callback that CommonDialogFragment calls after its confirm button dismisses the dialog.
 */
package com.draroren.carassist.bt.dialog

interface ConfirmListener {
    fun onConfirm()
}
