/*
 * Callback that CommonDialog runs after dismissing itself on an OK click.
 */
package com.draroren.carassist.bt.common

interface OnOkButtonClickListener {

    fun onOkClick()
}
