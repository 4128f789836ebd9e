// Stand-in for SmartRefreshLayout 1.x (not served): the classic footer, a text line shown while
// loading more.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends TextView implements RefreshFooter {
    public ClassicsFooter(Context context) {
        super(context);
    }

    /** Size of the footer's arrow/progress drawable in dp; here it sets the text size. */
    public ClassicsFooter setDrawableSize(float dp) {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
        return this;
    }
}
