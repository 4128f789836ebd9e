package com.draroren.carassist.bt.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;
import com.draroren.carassist.bt.nav.route.AbsRouteNaviActivity;
import com.draroren.carassist.bt.nav.route.NavStatusManager;
import com.draroren.carassist.bt.nav.route.RouteNaviActivity;
import com.draroren.carassist.bt.voice.Semanteme;
import com.draroren.carassist.bt.voice.VoiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;

/** Turn-by-turn along the calculated route (emulator), voice commands, arrival. */
@RunWith(RobolectricTestRunner.class)
public class RouteNaviActivityTest {
    private static boolean say(AbsRouteNaviActivity a, int intent) throws Exception {
        Field f = AbsRouteNaviActivity.class.getDeclaredField("onNlpResultListener");
        f.setAccessible(true);
        return ((VoiceManager.OnNlpResultListener) f.get(a)).onNlpResult(new Semanteme(8, intent, 0, (byte) 0, new HashMap<>()));
    }

    @Test
    public void navigateToArrival() throws Exception {
        Application app = NavTestSupport.setUp();
        NavStatusManager.isExistAbortNavgation = false;
        AMapNavi navi = AMapNavi.getInstance(app);
        navi.calculateDriveRoute(Collections.singletonList(new NaviLatLng(NavTestSupport.HERE_LAT, NavTestSupport.HERE_LON)),
                Collections.singletonList(new NaviLatLng(39.902842, 116.427088)), null, navi.strategyConvert(true, false, false, false, true));
        ShadowLooper.idleMainLooper();
        int length = navi.getNaviPath().getAllLength();
        assertTrue(length > 2000 && length < 2400);

        RouteNaviActivity a = Robolectric.buildActivity(RouteNaviActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Emulator at 120 km/h: ten steps in, about 330 m gone.
        assertEquals("120", ((TextView) a.findViewById(R.id.tvNavSpeed)).getText().toString());
        assertEquals("目的地", ((TextView) a.findViewById(R.id.tvRoadName)).getText().toString());
        assertTrue(NavStatusManager.gRetainDistance < length - 250 && NavStatusManager.gRetainDistance > length - 450);

        // Voice: zoom in, and the speed camera warnings off and on again.
        AMapNaviView view = a.findViewById(R.id.navi_view);
        int zoom = view.getViewOptions().getZoom();
        assertTrue(say(a, 63));
        assertEquals(zoom + 1, view.getViewOptions().getZoom());
        assertTrue(say(a, 71));
        assertFalse(view.getViewOptions().isCameraInfoUpdateEnabled());
        assertTrue(say(a, 70));
        assertTrue(view.getViewOptions().isCameraInfoUpdateEnabled());

        // Traffic: the map starts without it; the first tap turns it on and the button shows so.
        View traffic = a.findViewById(R.id.myTrafficeButtonView);
        Bitmap shown = ((BitmapDrawable) traffic.getBackground()).getBitmap();
        traffic.performClick();
        assertTrue(view.getMap().isTrafficEnabled());
        assertNotSame(shown, ((BitmapDrawable) traffic.getBackground()).getBitmap());

        // Voice: no motorways recalculates at the lower speed and goes on.
        int before = navi.getNaviPath().getAllTime();
        assertTrue(say(a, 85));
        ShadowLooper.idleMainLooper();
        assertTrue(navi.getNaviPath().getAllTime() > before);

        // Arrival ends the navigation.
        NavStatusManager.isExistAbortNavgation = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertFalse(NavStatusManager.isExistAbortNavgation);
        assertTrue(NavStatusManager.gRetainDistance <= 30);
    }
}
