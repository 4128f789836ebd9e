// Stand-in for the AMap navigation SDK's TrafficProgressBar (the map SDK is not served): a vertical bar of the
// route's traffic stretches, coloured by status, with the travelled part greyed.
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.navi.model.AMapTrafficStatus;

import java.util.ArrayList;
import java.util.List;

public class TrafficProgressBar extends View {
    private final int[] colors = {Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED, Color.rgb(0xA8, 0x09, 0x0B)};
    private final Paint paint = new Paint();
    private int total;
    private int remain;
    private List<AMapTrafficStatus> statuses = new ArrayList<>();

    public TrafficProgressBar(Context context) {
        super(context);
    }

    public TrafficProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrafficProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUnknownTrafficColor(int c) { colors[0] = c; }
    public void setSmoothTrafficColor(int c) { colors[1] = c; }
    public void setSlowTrafficColor(int c) { colors[2] = c; }
    public void setJamTrafficColor(int c) { colors[3] = c; }
    public void setVeryJamTrafficColor(int c) { colors[4] = c; }

    public void update(int totalLength, int remainLength, List<AMapTrafficStatus> list) {
        total = totalLength;
        remain = remainLength;
        statuses = list == null ? new ArrayList<>() : list;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (total <= 0) return;
        int h = getHeight(), w = getWidth();
        float travelled = (total - remain) / (float) total * h;
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, h - travelled, w, h, paint);
        float y = h - travelled;
        for (AMapTrafficStatus s : statuses) {
            float len = s.getLength() / (float) total * h;
            paint.setColor(colors[Math.max(0, Math.min(colors.length - 1, s.getStatus()))]);
            canvas.drawRect(0, Math.max(0, y - len), w, y, paint);
            y -= len;
        }
    }
}
