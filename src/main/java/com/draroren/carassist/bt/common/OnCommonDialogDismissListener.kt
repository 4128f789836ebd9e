/*
 * Callback that CommonDialog runs when the dialog's view is destroyed.
 */
package com.draroren.carassist.bt.common

interface OnCommonDialogDismissListener {

    fun onCommonDialogDismiss()
}
