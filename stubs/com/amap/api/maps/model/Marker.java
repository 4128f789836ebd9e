// Stand-in for the AMap map SDK's Marker (the map SDK is not served): a point shown on the map. The map is
// a plain view, so a marker is state only; a marker placed by screen pixels follows the camera's projection.
package com.amap.api.maps.model;

import android.animation.ValueAnimator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.TranslateAnimation;

public final class Marker {
    private final AMap map;
    private LatLng position;
    private String title;
    private String snippet;
    private boolean visible = true;
    private boolean removed;
    private int pixelX = -1, pixelY = -1;
    private Animation animation;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        if (pixelX >= 0 && map != null) return map.getProjection().fromScreenLocation(new android.graphics.Point(pixelX, pixelY));
        return position;
    }

    public void setPosition(LatLng position) { this.position = position; pixelX = pixelY = -1; }
    public void setPositionByPixels(int x, int y) { pixelX = x; pixelY = y; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isVisible() { return visible; }
    public boolean isRemoved() { return removed; }

    public void remove() {
        removed = true;
        if (map != null) map.removeMarker(this);
    }

    public void setAnimation(Animation animation) { this.animation = animation; }

    /** Runs a translate animation to its target and back (a jump), as the position it ends at is unchanged. */
    public boolean startAnimation() {
        if (!(animation instanceof TranslateAnimation)) return false;
        final LatLng start = getPosition();
        final LatLng target = ((TranslateAnimation) animation).getTarget();
        if (start == null || target == null) return false;
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.setDuration(animation.getDuration());
        if (animation.getInterpolator() != null) va.setInterpolator(animation.getInterpolator());
        final int px = pixelX, py = pixelY;
        va.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            position = new LatLng(start.latitude + (target.latitude - start.latitude) * f,
                    start.longitude + (target.longitude - start.longitude) * f);
            pixelX = -1;
        });
        va.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator a) {
                position = start;
                pixelX = px;
                pixelY = py;
            }
        });
        va.start();
        return true;
    }
}
