// Stand-in for the AMap navigation SDK's TrafficButtonView (the map SDK is not served): a button toggling the
// traffic layer, drawn with the "on" or "off" bitmap.
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TrafficButtonView extends ImageView {
    private Bitmap openBitmap;
    private Bitmap closeBitmap;
    private boolean trafficOn;

    public TrafficButtonView(Context context) {
        super(context);
    }

    public TrafficButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrafficButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void reDrawBackground(Bitmap open, Bitmap close) {
        openBitmap = open;
        closeBitmap = close;
        refresh();
    }

    public void setTrafficOn(boolean on) {
        trafficOn = on;
        refresh();
    }

    public boolean isTrafficOn() { return trafficOn; }

    private void refresh() {
        Bitmap b = trafficOn ? openBitmap : closeBitmap;
        if (b != null) setBackground(new BitmapDrawable(getResources(), b));
    }
}
