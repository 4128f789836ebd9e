/*
 * Connects the update broadcast to a NavUsualPoiView by forwarding home and company location
 * updates to its updateHomePosition and updateCompanyPosition.
 */
package com.draroren.carassist.bt.nav.map;

import com.amap.api.maps.model.LatLng;

public class PoiViewUpdateAddressReceiver extends UpdateUsualAddressReceiver {
    /**
     * May be null, in which case broadcasts are ignored.
     */
    private NavUsualPoiView mNavUsualPoiView;

    public PoiViewUpdateAddressReceiver(NavUsualPoiView usualPoiView) {
        this.mNavUsualPoiView = usualPoiView;
    }

    @Override
    protected void updateHomeAddress(LatLng curLocation) {
        if (mNavUsualPoiView != null) {
            mNavUsualPoiView.updateHomePosition(curLocation);
        }
    }

    @Override
    protected void updateCompanyAddress(LatLng curLocation) {
        if (mNavUsualPoiView != null) {
            mNavUsualPoiView.updateCompanyPosition(curLocation);
        }
    }
}
