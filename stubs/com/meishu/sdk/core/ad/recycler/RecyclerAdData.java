/* Stand-in for the Meishu ad SDK (com.meishu.sdk, not served): it shows no ad and reports that none is available, so the app's flow goes on. */
package com.meishu.sdk.core.ad.recycler;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface RecyclerAdData {
    boolean isNativeExpress();

    void bindAdToView(Activity activity, ViewGroup container, List<View> clickViews,
                      RecylcerAdInteractionListener listener);
}
