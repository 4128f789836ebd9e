// Stand-in for the AMap location SDK's AMapLocationClient (the map SDK is not served). The position comes
// from this machine: the "amap.location" setting (a system property "latitude,longitude") when it is set,
// else the last fix of Android's LocationManager (gps, network, passive). The address parts come from the
// nearest place of the stand-in's place list (com.amap.api.services.core.PlaceList). Fixes are reported on
// the main thread, once or every interval until stopped.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    /** Name of the setting that points the client at a position: "latitude,longitude". */
    public static final String LOCATION_SETTING = "amap.location";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocation lastLocation;
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            AMapLocation loc = locateOnce();
            if (loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS) lastLocation = loc;
            for (AMapLocationListener l : new ArrayList<>(listeners)) l.onLocationChanged(loc);
            if (option.isOnceLocation()) {
                started = false;
            } else if (started) {
                handler.postDelayed(this, Math.max(1000, option.getInterval()));
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        started = true;
        handler.post(locate);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(locate);
    }

    public boolean isStarted() { return started; }

    public AMapLocation getLastKnownLocation() { return lastLocation; }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private AMapLocation locateOnce() {
        Location src = null;
        int type = AMapLocation.LOCATION_TYPE_GPS;
        String setting = System.getProperty(LOCATION_SETTING);
        if (setting != null && setting.contains(",")) {
            try {
                String[] parts = setting.split(",");
                src = new Location("setting");
                src.setLatitude(Double.parseDouble(parts[0].trim()));
                src.setLongitude(Double.parseDouble(parts[1].trim()));
                src.setTime(System.currentTimeMillis());
            } catch (NumberFormatException e) {
                src = null;
            }
        }
        if (src == null && context != null) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                        LocationManager.PASSIVE_PROVIDER}) {
                    try {
                        src = lm.getLastKnownLocation(provider);
                    } catch (SecurityException | IllegalArgumentException e) {
                        src = null;
                    }
                    if (src != null) {
                        if (!LocationManager.GPS_PROVIDER.equals(provider)) type = AMapLocation.LOCATION_TYPE_NETWORK;
                        break;
                    }
                }
            }
        }
        if (src == null) {
            AMapLocation failed = new AMapLocation("lbs");
            failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            failed.setErrorInfo("no position: neither the " + LOCATION_SETTING + " setting nor a location provider has one");
            return failed;
        }
        AMapLocation loc = new AMapLocation(src);
        loc.setProvider(type == AMapLocation.LOCATION_TYPE_GPS ? "gps" : "lbs");
        loc.setLocationType(type);
        if (option.isNeedAddress()) {
            // Any fix gets the address of the nearest listed place however far away it lies,
            // whereas AMap's client looks up the real address of the position.
            PlaceList.Place p = PlaceList.nearest(loc.getLatitude(), loc.getLongitude());
            if (p != null) {
                loc.setProvince(p.province);
                loc.setCity(p.city);
                loc.setDistrict(p.district);
                loc.setAddress(p.province + (p.province.equals(p.city) ? "" : p.city) + p.address);
                float d = PlaceList.distance(loc.getLatitude(), loc.getLongitude(), p.latitude, p.longitude);
                if (d < 500) {
                    loc.setPoiName(p.name);
                    loc.setBuildingId(p.id);
                }
                loc.setDescription("在" + p.name + "附近");
                loc.setLocationDetail("#csid:" + p.id);
            }
        }
        return loc;
    }
}
