/*
 * Checks that the location GET action resolves to MyLocationService through this package's
 * manifest. It also checks that a single start command reports exactly one position, through
 * VoiceManager's ASR engine, and that the service then stops itself.
 */
package com.draroren.carassist.bt.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.draroren.carassist.bt.nav.utils.MyLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** com.lordaza.location.GET starts MyLocationService, which reports one fix to the speech engine and stops. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationServiceTest {
    @Test
    public void reportsOneFixAndStops() throws Exception {
        Application app = NavTestSupport.setUp();
        // The engine is swapped before the service is built, so the report lands in asr.locations.
        NavTestSupport.RecordingAsr asr = NavTestSupport.recordLocations();
        Intent get = new Intent("com.lordaza.location.GET").setPackage(app.getPackageName());
        // setPackage limits resolution to this app's own service declarations.
        assertNotNull(app.getPackageManager().resolveService(get, 0));

        MyLocationService service = Robolectric.buildService(MyLocationService.class, get).create().startCommand(0, 1).get();
        // The fix arrives through the main looper, so it is idled before the list is read.
        ShadowLooper.idleMainLooper();

        assertEquals(1, asr.locations.size());
        Object[] fix = asr.locations.get(0);
        // The array holds latitude, longitude, address and city, in the order RecordingAsr stores
        // them.
        assertEquals(NavTestSupport.HERE_LAT, (double) fix[0], 1e-6);
        assertEquals(NavTestSupport.HERE_LON, (double) fix[1], 1e-6);
        assertEquals("北京市", fix[3]);
        assertTrue(((String) fix[2]).contains("东长安街"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
