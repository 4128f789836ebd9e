// Stand-in for the AMap navigation SDK's ZoomButtonView (the map SDK is not served): a zoom-in and a zoom-out
// button; the navigation view wires the buttons that getZoomInBtn/getZoomOutBtn return.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class ZoomButtonView extends LinearLayout {
    private ImageButton zoomIn;
    private ImageButton zoomOut;

    public ZoomButtonView(Context context) {
        this(context, null);
    }

    public ZoomButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        zoomIn = new ImageButton(context);
        zoomOut = new ImageButton(context);
        addView(zoomIn);
        addView(zoomOut);
    }

    public ImageButton getZoomInBtn() { return zoomIn; }

    public ImageButton getZoomOutBtn() { return zoomOut; }
}
