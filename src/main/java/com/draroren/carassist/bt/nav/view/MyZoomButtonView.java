/*
 * Replaces the layout of the map SDK's ZoomButtonView with the app's own. Each constructor calls
 * the base constructor, then initLayout swaps in layout_zoom_button and keeps its two buttons,
 * which the overridden getters return.
 */
package com.draroren.carassist.bt.nav.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;

import com.amap.api.navi.view.ZoomButtonView;
import com.draroren.carassist.bt.nav.R;

public class MyZoomButtonView extends ZoomButtonView {
    private ImageButton ibZoomOut;
    private ImageButton ibZoomIn;

    public MyZoomButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    public MyZoomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public MyZoomButtonView(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // Drops any children the base constructor added, so only the inflated layout is left.
        // Inflating with this as root attaches it directly. If the layout lacks either id,
        // findViewById gives null and that getter returns null.
        removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.layout_zoom_button, this);

        ibZoomOut = findViewById(R.id.ibZoomOut);
        ibZoomIn = findViewById(R.id.ibZoomIn);
    }

    @Override
    public ImageButton getZoomOutBtn() {
        return ibZoomOut;
    }

    @Override
    public ImageButton getZoomInBtn() {
        return ibZoomIn;
    }
}
