// Stand-in for the AMap navigation SDK's AMapNaviView (the map SDK is not served): a plain view holding a
// map; it follows the navigator (car position to the camera when locked, next-turn icon), wires the lazy
// zoom and traffic buttons, and reports "loaded" to its listener on the first layout.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.NextTurnTipView;
import com.amap.api.navi.view.TrafficButtonView;
import com.amap.api.navi.view.ZoomButtonView;

public class AMapNaviView extends FrameLayout {
    public static final int CAR_UP_MODE = 0;
    public static final int NORTH_UP_MODE = 1;

    private final TextureMapView mapView;
    private AMapNaviViewOptions options = new AMapNaviViewOptions();
    private AMapNaviViewListener listener;
    private NextTurnTipView nextTurnTipView;
    private TrafficButtonView trafficButtonView;
    private ZoomButtonView zoomButtonView;
    private int naviMode = CAR_UP_MODE;
    private boolean locked = true;
    private boolean loaded;

    public AMapNaviView(Context context) {
        this(context, null);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AMapNaviView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mapView = new TextureMapView(context);
        // Only a bare map is added here, unlike the SDK's view, which also draws the route and the
        // car and shows its own guidance panel; this stub adds no overlays or built-in controls.
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AMap getMap() { return mapView.getMap(); }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        AMapNavi.getInstance(getContext()).attachView(this);
    }

    public void onResume() { mapView.onResume(); }
    public void onPause() { mapView.onPause(); }
    public void onDestroy() {
        AMapNavi.getInstance(getContext()).detachView(this);
        mapView.onDestroy();
    }

    public AMapNaviViewOptions getViewOptions() { return options; }

    public void setViewOptions(AMapNaviViewOptions options) {
        if (options == null) return;
        this.options = options;
        // Only night mode and zoom take effect in this stub; it stores the other options but never
        // reads them, whereas the SDK's view uses them to show or hide parts of its display.
        getMap().setMapType(options.isNaviNight() ? AMap.MAP_TYPE_NIGHT : AMap.MAP_TYPE_NAVI);
        if (locked) getMap().moveCamera(CameraUpdateFactory.zoomTo(options.getZoom()));
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) { this.listener = listener; }

    public void setLazyNextTurnTipView(NextTurnTipView view) { nextTurnTipView = view; }

    public void setLazyTrafficButtonView(final TrafficButtonView view) {
        trafficButtonView = view;
        if (view != null) {
            view.setOnClickListener(v -> setTrafficLine(!getMap().isTrafficEnabled()));
        }
    }

    public void setLazyZoomButtonView(ZoomButtonView view) {
        zoomButtonView = view;
        if (view == null) return;
        if (view.getZoomInBtn() != null) {
            view.getZoomInBtn().setOnClickListener(v -> {
                options.setZoom(options.getZoom() + 1);
                getMap().moveCamera(CameraUpdateFactory.zoomTo(options.getZoom()));
            });
        }
        if (view.getZoomOutBtn() != null) {
            view.getZoomOutBtn().setOnClickListener(v -> {
                options.setZoom(options.getZoom() - 1);
                getMap().moveCamera(CameraUpdateFactory.zoomTo(options.getZoom()));
            });
        }
    }

    public void setNaviMode(int mode) {
        naviMode = mode;
        if (listener != null) listener.onNaviMapMode(mode);
    }

    public int getNaviMode() { return naviMode; }

    public void setTrafficLine(boolean enabled) {
        getMap().setTrafficEnabled(enabled);
        if (trafficButtonView != null) trafficButtonView.setTrafficOn(enabled);
    }

    /** Frames the whole selected route and unlocks the car. */
    public void displayOverview() {
        AMapNaviPath path = AMapNavi.getInstance(getContext()).getNaviPath();
        locked = false;
        if (listener != null) listener.onLockMap(false);
        if (path == null) return;
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (NaviLatLng p : path.getCoordList()) b.include(new LatLng(p.getLatitude(), p.getLongitude()));
        getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 100));
    }

    /** Locks the camera to the car again. */
    public void recoverLockMode() {
        locked = true;
        if (listener != null) listener.onLockMap(true);
        getMap().moveCamera(CameraUpdateFactory.zoomTo(options.getZoom()));
    }

    /** Follows a navigation step: the camera to the car while locked, the turn icon to the tip view. */
    void follow(NaviLatLng car, int iconType) {
        if (locked && options.isAutoLockCar() && car != null) {
            getMap().moveCamera(CameraUpdateFactory.newLatLng(new LatLng(car.getLatitude(), car.getLongitude())));
        }
        if (nextTurnTipView != null) nextTurnTipView.setIconType(iconType);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded) {
            loaded = true;
            if (listener != null) listener.onNaviViewLoaded();
        }
    }
}
