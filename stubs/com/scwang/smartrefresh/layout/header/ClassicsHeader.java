// Stand-in for SmartRefreshLayout 1.x (not served): the classic header, a text line shown while
// refreshing.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class ClassicsHeader extends TextView implements RefreshHeader {
    private boolean enableLastTime = true;

    public ClassicsHeader(Context context) {
        super(context);
    }

    public ClassicsHeader setEnableLastTime(boolean enable) {
        enableLastTime = enable;
        return this;
    }
}
