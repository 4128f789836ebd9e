// Stand-in for the AMap map SDK's CameraUpdate (the map SDK is not served): a change of the camera,
// applied to the current position and the size of the map view.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current, int viewWidth, int viewHeight);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
