/*
 * Callback that KeyboardUtil.attach uses to report soft-keyboard visibility changes.
 */
package com.draroren.carassist.bt.common.util;

public interface IPanelHeightTarget {

    void onKeyboardShowing(boolean showing);
}
