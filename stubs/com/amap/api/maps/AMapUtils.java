// Stand-in for the AMap map SDK's AMapUtils (the map SDK is not served): the straight-line distance.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PlaceList;

public class AMapUtils {
    /** Great-circle distance between two points, in metres. */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        if (a == null || b == null) return 0f;
        return PlaceList.distance(a.latitude, a.longitude, b.latitude, b.longitude);
    }
}
