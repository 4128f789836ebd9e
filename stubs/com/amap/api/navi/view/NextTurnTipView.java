// Stand-in for the AMap navigation SDK's NextTurnTipView (the map SDK is not served): the next-turn icon;
// the stand-in has no turn artwork, so it shows the turn as a level (the SDK's icon number).
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NextTurnTipView extends ImageView {
    private int iconType;

    public NextTurnTipView(Context context) {
        super(context);
    }

    public NextTurnTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextTurnTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
        setImageLevel(iconType);
    }

    public int getIconType() { return iconType; }
}
