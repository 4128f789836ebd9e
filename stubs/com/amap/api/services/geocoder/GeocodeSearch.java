// Stand-in for the AMap search SDK's GeocodeSearch (the map SDK is not served): reverse geocodes points against the place list shipped with the stand-in (com.amap.api.services.core.PlaceList),
// reporting on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) { this.listener = listener; }

    /** The address of a point: the nearest listed place within the radius names the building. */
    public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        LatLonPoint pt = query.getPoint();
        PlaceList.Place p = PlaceList.nearest(pt.getLatitude(), pt.getLongitude());
        if (p == null) return null;
        float d = PlaceList.distance(pt.getLatitude(), pt.getLongitude(), p.latitude, p.longitude);
        boolean near = d <= Math.max(query.getRadius(), 1f);
        List<RegeocodeRoad> roads = new ArrayList<>();
        if (near && !p.road.isEmpty()) roads.add(new RegeocodeRoad(p.road, d));
        return new RegeocodeAddress(p.province + (p.province.equals(p.city) ? "" : p.city) + p.address,
                p.province, p.city, p.district, near ? p.name : "", "", roads);
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeAddress address = query == null ? null : getFromLocation(query);
        handler.post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(address == null ? null : new RegeocodeResult(query, address),
                        address == null ? AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER : AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
