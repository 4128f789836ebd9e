/*
 * Gives every navigation test the same starting point. setUp grants location permissions, turns on
 * GPS and fixes this machine's position through a system property read by AMapLocationClient. It
 * also nulls the static singleton fields of the address, path and history managers and of
 * AMapNavi. poi, here and station build the places the tests route between. recordLocations puts
 * RecordingAsr in place of VoiceManager's engine, so position reports can be inspected. Call setUp
 * before building any activity or service that reads the location or the stores.
 */
package com.draroren.carassist.bt.nav;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.navi.AMapNavi;
import com.draroren.carassist.bt.voice.VoiceManager;
import com.draroren.carassist.bt.voice.asr.Asrable;
import com.draroren.carassist.bt.voice.asr.OnAsrResultListener;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Shared set-up of the navigation tests: this machine's position, location permission, fresh singletons. */
final class NavTestSupport {
    /** 天安门广场 of the map stand-in's place list, and a point 300 m east of it. */
    static final double LAT = 39.903179, LON = 116.397755;
    /**
     * HERE differs from LAT/LON only by 0.003545° of longitude. At 39.9° latitude that is 0.003545
     * × 111320 m × cos 39.9° ≈ 303 m east.
     */
    static final double HERE_LAT = 39.903179, HERE_LON = 116.401300;

    private NavTestSupport() {
    }

    static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants both fine and coarse location, so either permission check passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Fixes the position before any screen or service asks for it.
        locateAt(HERE_LAT, HERE_LON);
        // Each reset sets a static field to null, so no instance left from an earlier test stays
        // in that field.
        reset(AddressManager.class, "mInstance");
        reset(AMapNavi.class, "instance");
        reset(com.draroren.carassist.bt.nav.route.NavPathManager.class, "mInstance");
        reset(com.draroren.carassist.bt.nav.addresssearch.AddrHistoryManager.class, "mInstance");
        return app;
    }

    /** The stand-in location client's setting: where this machine is. */
    static void locateAt(double lat, double lon) {
        // Stored as "lat,lon"; for example, locateAt(39.903179, 116.4013) stores
        // "39.903179,116.4013".
        System.setProperty(AMapLocationClient.LOCATION_SETTING, lat + "," + lon);
    }

    static void noLocation() {
        System.clearProperty(AMapLocationClient.LOCATION_SETTING);
    }

    /**
     * Works only on static fields, since set(null, …) has no object to write to. A wrong field
     * name throws NoSuchFieldException, which fails the calling test.
     */
    static void reset(Class<?> c, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** An ASR engine that records the positions VoiceManager.updateLocation passes on. */
    static final class RecordingAsr implements Asrable {
        /**
         * Each entry is {latitude, longitude, address, city}; the time argument is dropped.
         */
        final List<Object[]> locations = new ArrayList<>();

        @Override public void init(Context context) { }
        @Override public void setOnAsrResultListener(OnAsrResultListener l) { }
        @Override public void start() { }
        @Override public void stop() { }
        @Override public void write(byte[] audioData) { }
        @Override public void updateLocation(double latitude, double longitude, String address, String city, long time) {
            // The doubles are boxed to Double, which is why the tests cast fix[0] and fix[1] back
            // to double.
            locations.add(new Object[]{latitude, longitude, address, city});
        }
        @Override public void updateContacts(boolean append, Set<String> contacts) { }
        @Override public void destroy() { }
    }

    static com.draroren.carassist.bt.nav.map.MyPoiInfo poi(String title, String id, double lat, double lon) {
        com.draroren.carassist.bt.nav.map.MyPoiInfo p = new com.draroren.carassist.bt.nav.map.MyPoiInfo();
        p.title = title;
        p.poiID = id;
        p.poiLocation = new com.amap.api.maps.model.LatLng(lat, lon);
        return p;
    }

    static com.draroren.carassist.bt.nav.map.MyPoiInfo here() {
        // Named 天安门广场 but placed at HERE, with POI id "-1".
        return poi("天安门广场", "-1", HERE_LAT, HERE_LON);
    }

    static com.draroren.carassist.bt.nav.map.MyPoiInfo station() {
        return poi("北京站", "B000A8UIN8", 39.902842, 116.427088);
    }

    /**
     * Writes VoiceManager's private asrEngine field on its single INSTANCE. It must run before the
     * code that reports a location.
     */
    static RecordingAsr recordLocations() throws Exception {
        RecordingAsr asr = new RecordingAsr();
        Field f = VoiceManager.class.getDeclaredField("asrEngine");
        f.setAccessible(true);
        f.set(VoiceManager.INSTANCE, asr);
        return asr;
    }
}
