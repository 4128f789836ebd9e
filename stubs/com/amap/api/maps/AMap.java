// Stand-in for the AMap map SDK's AMap (the map SDK is not served). No tiles are drawn: the map keeps its
// camera, markers, type and listeners; a tap on the map view becomes a POI click when it lands on a place of
// the stand-in's place list, else a map click; the my-location layer locates through the stand-in location
// client and, in LOCATE/FOLLOW mode, moves the camera there.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NIGHT = 3;
    public static final int MAP_TYPE_NAVI = 4;

    /** Pixels around a listed place within which a tap selects it. */
    private static final int POI_TAP_SLOP = 24;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnPOIClickListener {
        void onPOIClick(Poi poi);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.908823, 116.397470), 10f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private AMapLocationClient myLocationClient;
    private AMapLocation myLocation;
    private boolean loaded;
    private OnMapClickListener mapClickListener;
    private OnPOIClickListener poiClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnMapTouchListener mapTouchListener;

    public AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() { return uiSettings; }
    public CameraPosition getCameraPosition() { return camera; }

    public Projection getProjection() {
        return new Projection(camera, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
    }

    public void moveCamera(CameraUpdate update) {
        if (update == null) return;
        camera = update.change.apply(camera, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
            cameraChangeListener.onCameraChangeFinish(camera);
        }
    }

    /**
     * Jumps at once and reports both camera callbacks before returning. In AMap the change is
     * animated over time, so onCameraChangeFinish arrives later there.
     */
    public void animateCamera(CameraUpdate update) { moveCamera(update); }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(this, options);
        markers.add(m);
        return m;
    }

    /** Called by a removed marker. */
    public void removeMarker(Marker marker) { markers.remove(marker); }

    public void clear() { clear(false); }

    /** Removes the markers; the my-location layer stays either way, as it is not a marker here. */
    public void clear(boolean keepMyLocation) {
        markers.clear();
    }

    public void setMapType(int type) { mapType = type; }
    public int getMapType() { return mapType; }
    public void setTrafficEnabled(boolean enabled) { trafficEnabled = enabled; }
    public boolean isTrafficEnabled() { return trafficEnabled; }
    public void setMyLocationStyle(MyLocationStyle style) { if (style != null) myLocationStyle = style; }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            if (myLocationClient == null) {
                Context context = view.getContext();
                myLocationClient = new AMapLocationClient(context);
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setInterval(myLocationStyle.getInterval());
                option.setOnceLocation(myLocationStyle.getMyLocationType() != MyLocationStyle.LOCATION_TYPE_FOLLOW);
                myLocationClient.setLocationOption(option);
                myLocationClient.setLocationListener(loc -> {
                    if (loc.getErrorCode() != AMapLocation.LOCATION_SUCCESS) return;
                    boolean first = myLocation == null;
                    myLocation = loc;
                    int type = myLocationStyle.getMyLocationType();
                    if (type == MyLocationStyle.LOCATION_TYPE_FOLLOW || (first && type == MyLocationStyle.LOCATION_TYPE_LOCATE)) {
                        moveCamera(CameraUpdateFactory.newLatLng(new LatLng(loc.getLatitude(), loc.getLongitude())));
                    }
                });
            }
            myLocationClient.startLocation();
        } else if (myLocationClient != null) {
            myLocationClient.stopLocation();
        }
    }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public void setOnPOIClickListener(OnPOIClickListener l) { poiClickListener = l; }
    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraChangeListener = l; }
    public void setOnMapTouchListener(OnMapTouchListener l) { mapTouchListener = l; }

    public void setOnMapLoadedListener(OnMapLoadedListener l) {
        mapLoadedListener = l;
        if (loaded && l != null) view.post(l::onMapLoaded);
    }

    /** Called by the map view once it is laid out. */
    void onViewLaidOut() {
        if (loaded) return;
        loaded = true;
        if (mapLoadedListener != null) mapLoadedListener.onMapLoaded();
    }

    /** Called by the map view for each touch. */
    boolean onViewTouch(MotionEvent event) {
        if (mapTouchListener != null) mapTouchListener.onTouch(event);
        if (event.getActionMasked() != MotionEvent.ACTION_UP) return true;
        Point tap = new Point((int) event.getX(), (int) event.getY());
        Projection projection = getProjection();
        PlaceList.Place hit = null;
        double best = POI_TAP_SLOP;
        for (PlaceList.Place p : PlaceList.all()) {
            Point pt = projection.toScreenLocation(new LatLng(p.latitude, p.longitude));
            double d = Math.hypot(pt.x - tap.x, pt.y - tap.y);
            if (d <= best) { best = d; hit = p; }
        }
        if (hit != null && poiClickListener != null) {
            poiClickListener.onPOIClick(new Poi(hit.name, new LatLng(hit.latitude, hit.longitude), hit.id));
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(tap));
        }
        return true;
    }

    void destroy() {
        if (myLocationClient != null) {
            myLocationClient.onDestroy();
            myLocationClient = null;
        }
        markers.clear();
    }
}
