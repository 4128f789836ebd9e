/*
 * Abstract receiver for the usual-address update broadcast. It reads latitude, longitude and
 * updateType from the intent, drops incomplete messages, and calls the home hook, the company
 * hook, or both.
 */
package com.draroren.carassist.bt.nav.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amap.api.maps.model.LatLng;

public abstract class UpdateUsualAddressReceiver extends BroadcastReceiver {

    private static final String TAG = UpdateUsualAddressReceiver.class.getSimpleName();

    public static final String UPDATE_TYPE_HOME = "home";
    public static final String UPDATE_TYPE_COMPANY = "company";
    public static final String UPDATE_TYPE_ALL = "all";

    /**
     * Intent action NavUsualPoiView registers for.
     */
    public static final String ACTION = "com.draroren.carassist.bt.updateUsualAddress";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra defaults to -1.0, which the negative check below then rejects.
        double latitude = intent.getDoubleExtra("latitude", -1.0);
        double longitude = intent.getDoubleExtra("longitude", -1.0);
        String updateType = intent.getStringExtra("updateType");
        Log.d(TAG, "[onReceive] latitude=" + latitude + " longitude=" + longitude
                + " updateType=" + updateType);

        // Any negative latitude or longitude is dropped along with missing ones, so only
        // non-negative coordinates are passed on.
        if (latitude < 0 || longitude < 0) {
            return;
        }

        if (updateType == null) {
            return;
        }

        LatLng curLatLng = new LatLng(latitude, longitude);

        // "all" calls home first, then company; unknown types are ignored.
        switch (updateType) {
            case UPDATE_TYPE_ALL:
                updateHomeAddress(curLatLng);
                updateCompanyAddress(curLatLng);
                break;
            case UPDATE_TYPE_HOME:
                updateHomeAddress(curLatLng);
                break;
            case UPDATE_TYPE_COMPANY:
                updateCompanyAddress(curLatLng);
                break;
            default:
                break;
        }
    }

    protected abstract void updateHomeAddress(LatLng curLocation);

    protected abstract void updateCompanyAddress(LatLng curLocation);
}
