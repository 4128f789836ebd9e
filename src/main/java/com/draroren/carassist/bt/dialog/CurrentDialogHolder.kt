/*
 * Process-wide holder exposing a dialog fragment that only this object can assign.
 */
package com.draroren.carassist.bt.dialog

import androidx.fragment.app.Fragment

object CurrentDialogHolder {

    var dialog: Fragment? = null
        private set

}
