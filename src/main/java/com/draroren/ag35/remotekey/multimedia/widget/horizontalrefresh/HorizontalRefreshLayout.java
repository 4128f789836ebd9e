package com.draroren.ag35.remotekey.multimedia.widget.horizontalrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container of a horizontally scrolling row of the media home's kind list. The binder declares it
 * and calls nothing on it.
 */
public class HorizontalRefreshLayout extends FrameLayout {
    public HorizontalRefreshLayout(Context context) {
        super(context);
    }

    public HorizontalRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
