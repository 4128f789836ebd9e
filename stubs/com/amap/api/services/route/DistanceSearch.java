// Stand-in for the AMap search SDK's DistanceSearch (the map SDK is not served): computes the distance from
// each origin to the destination from the coordinates (great circle; the stand-in's roads are straight lines)
// and the driving time at a steady 40 km/h, reporting on the main thread.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers queries locally without any service call. The async form computes at once on the
 * caller's thread and only posts the listener call, with an invalid-parameter code when the query
 * lacks a destination or origins.
 */
public class DistanceSearch {
    public static final int TYPE_DISTANCE = 0;
    public static final int TYPE_DRIVING_DISTANCE = 1;
    /** Driving speed of the stand-in, metres per second (40 km/h). */
    static final float DRIVE_SPEED = 40f / 3.6f;
    static final float WALK_SPEED = 5f / 3.6f;

    public interface OnDistanceSearchListener {
        void onDistanceSearched(DistanceResult result, int errorCode);
    }

    public static class DistanceQuery {
        private List<LatLonPoint> origins = new ArrayList<>();
        private LatLonPoint destination;
        private int type = TYPE_DRIVING_DISTANCE;

        public DistanceQuery() {
        }

        public void setOrigins(List<LatLonPoint> origins) { this.origins = origins; }
        public List<LatLonPoint> getOrigins() { return origins; }
        public void setDestination(LatLonPoint destination) { this.destination = destination; }
        public LatLonPoint getDestination() { return destination; }
        public void setType(int type) { this.type = type; }
        public int getType() { return type; }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnDistanceSearchListener listener;

    public DistanceSearch(Context context) {
    }

    public void setDistanceSearchListener(OnDistanceSearchListener listener) { this.listener = listener; }

    public DistanceResult calculateRouteDistance(DistanceQuery query) {
        if (query == null || query.getDestination() == null || query.getOrigins() == null) return null;
        List<DistanceItem> items = new ArrayList<>();
        LatLonPoint dest = query.getDestination();
        for (int i = 0; i < query.getOrigins().size(); i++) {
            LatLonPoint o = query.getOrigins().get(i);
            float d = PlaceList.distance(o.getLatitude(), o.getLongitude(), dest.getLatitude(), dest.getLongitude());
            float speed = query.getType() == TYPE_DRIVING_DISTANCE ? DRIVE_SPEED : WALK_SPEED;
            // Any type other than driving gets the walking speed, so 10 km gives 900 s when
            // driving and 7200 s otherwise.
            items.add(new DistanceItem(i + 1, 1, d, d / speed));
        }
        return new DistanceResult(query, items);
    }

    public void calculateRouteDistanceAsyn(final DistanceQuery query) {
        final DistanceResult result = calculateRouteDistance(query);
        handler.post(() -> {
            if (listener != null) {
                listener.onDistanceSearched(result, result == null ? AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER
                        : AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
