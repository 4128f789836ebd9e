/*
 * Contract with two actions, opening the check-in page and punching in, each given the
 * FragmentActivity to act from.
 */
package com.draroren.ag35.remotekey.router.interfaces;

import androidx.fragment.app.FragmentActivity;

public interface RouterCheckin {
    //启动入驻页面。
    void checkIn(FragmentActivity activity);
    //签入操作。
    void punchIn(FragmentActivity activity);
}
