// Stand-in for the AMap navigation SDK's RouteOverLay (the map SDK is not served): shows a route on the map.
// The map draws nothing, so the overlay puts start and end markers on it and frames the route.
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

public class RouteOverLay {
    private final AMap map;
    private final AMapNaviPath path;
    private Bitmap startBitmap;
    private Bitmap endBitmap;
    private Marker startMarker;
    private Marker endMarker;
    private boolean trafficLightsVisible = true;
    private boolean trafficLine;
    private float transparency = 1f;
    private int zIndex;

    public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
        this.map = map;
        this.path = path;
    }

    public void setStartPointBitmap(Bitmap bitmap) { startBitmap = bitmap; }
    public void setEndPointBitmap(Bitmap bitmap) { endBitmap = bitmap; }
    public void setTrafficLightsVisible(boolean visible) { trafficLightsVisible = visible; }
    public void setTrafficLine(boolean enabled) { trafficLine = enabled; }
    public void setTransparency(float transparency) { this.transparency = transparency; }
    public float getTransparency() { return transparency; }
    public void setZindex(int zIndex) { this.zIndex = zIndex; }
    public int getZindex() { return zIndex; }

    private static LatLng toLatLng(NaviLatLng p) { return new LatLng(p.getLatitude(), p.getLongitude()); }

    /**
     * Unlike the AMap SDK's RouteOverLay, which draws the route line itself, this stub adds only a
     * start and an end marker. The traffic-light, traffic-line, transparency and z-index values
     * set above are stored but never used in drawing.
     */
    public void addToMap() {
        if (map == null || path == null) return;
        removeFromMap();
        MarkerOptions start = new MarkerOptions().position(toLatLng(path.getStartPoint())).title("起点");
        if (startBitmap != null) start.icon(BitmapDescriptorFactory.fromBitmap(startBitmap));
        MarkerOptions end = new MarkerOptions().position(toLatLng(path.getEndPoint())).title("终点");
        if (endBitmap != null) end.icon(BitmapDescriptorFactory.fromBitmap(endBitmap));
        startMarker = map.addMarker(start);
        endMarker = map.addMarker(end);
    }

    public void removeFromMap() {
        if (startMarker != null) startMarker.remove();
        if (endMarker != null) endMarker.remove();
        startMarker = endMarker = null;
    }

    public void zoomToSpan() {
        if (map == null || path == null) return;
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (NaviLatLng p : path.getCoordList()) b.include(toLatLng(p));
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 100));
    }

    public void destroy() {
        removeFromMap();
        startBitmap = endBitmap = null;
    }
}
