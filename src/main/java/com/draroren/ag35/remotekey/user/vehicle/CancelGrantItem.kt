/*
 * An empty FrameLayout subclass; CancelGrantLayout lets only children of this type be dragged.
 */
package com.draroren.ag35.remotekey.user.vehicle

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class CancelGrantItem(context: Context,attrs: AttributeSet?):FrameLayout(context,attrs) {
}
