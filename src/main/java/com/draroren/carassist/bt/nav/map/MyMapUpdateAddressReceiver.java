/*
 * Bridges the usual-address update broadcast to the fragment, so a changed home or company address
 * refreshes that drive-time tip.
 */
package com.draroren.carassist.bt.nav.map;

import com.amap.api.maps.model.LatLng;

public class MyMapUpdateAddressReceiver extends UpdateUsualAddressReceiver {
    private MyMapFragment mFragment;

    public MyMapUpdateAddressReceiver(MyMapFragment fragment) {
        mFragment = fragment;
    }

    @Override
    protected void updateHomeAddress(LatLng curLocation) {
        // Delegates to the fragment given at construction.
        if (mFragment != null) {
            mFragment.updateHomeTipStatus(curLocation);
        }
    }

    @Override
    protected void updateCompanyAddress(LatLng curLocation) {
        if (mFragment != null) {
            mFragment.updateCompanyTipStatus(curLocation);
        }
    }
}
