/*
 * Runs one navigation from start to arrival, then checks that a navigation left in the background
 * ends when a new destination is picked. The route is calculated on the shared AMapNavi instance
 * before RouteNaviActivity is built, so the activity follows that route. Advancing the main
 * looper's clock moves the position along. NavStatusManager's static fields, the remaining
 * distance and the unfinished-navigation flag, carry the progress the assertions read. Voice
 * commands go straight to the activity's private NLP listener.
 */
package com.draroren.carassist.bt.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;
import com.draroren.carassist.bt.nav.map.ParcelableMyPOIInfo;
import com.draroren.carassist.bt.nav.route.AbsRouteNaviActivity;
import com.draroren.carassist.bt.nav.route.NavStatusManager;
import com.draroren.carassist.bt.nav.route.RouteNaviActivity;
import com.draroren.carassist.bt.voice.Semanteme;
import com.draroren.carassist.bt.voice.VoiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;

/** Turn-by-turn along the calculated route (emulator), voice commands, arrival; a new destination ends a background navigation. */
@RunWith(RobolectricTestRunner.class)
public class RouteNaviActivityTest {
    /**
     * Reads onNlpResultListener as declared on AbsRouteNaviActivity, so it works for any subclass
     * instance. It builds a Semanteme with action 8, the given intent and an empty map, and
     * returns the listener's answer.
     */
    private static boolean say(AbsRouteNaviActivity a, int intent) throws Exception {
        Field f = AbsRouteNaviActivity.class.getDeclaredField("onNlpResultListener");
        f.setAccessible(true);
        return ((VoiceManager.OnNlpResultListener) f.get(a)).onNlpResult(new Semanteme(8, intent, 0, (byte) 0, new HashMap<>()));
    }

    @Test
    public void navigateToArrival() throws Exception {
        Application app = NavTestSupport.setUp();
        // Cleared at the start; it is set to true before arrival, so finding it false later shows
        // arrival cleared it.
        NavStatusManager.isExistAbortNavgation = false;
        AMapNavi navi = AMapNavi.getInstance(app);
        navi.calculateDriveRoute(Collections.singletonList(new NaviLatLng(NavTestSupport.HERE_LAT, NavTestSupport.HERE_LON)),
                Collections.singletonList(new NaviLatLng(39.902842, 116.427088)), null, navi.strategyConvert(true, false, false, false, true));
        ShadowLooper.idleMainLooper();
        int length = navi.getNaviPath().getAllLength();
        // The route from HERE to the station must measure between 2000 and 2400, which leaves room
        // for the shape of the road path.
        assertTrue(length > 2000 && length < 2400);

        RouteNaviActivity a = Robolectric.buildActivity(RouteNaviActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Emulator at 120 km/h: ten steps in, about 330 m gone.
        assertEquals("120", ((TextView) a.findViewById(R.id.tvNavSpeed)).getText().toString());
        assertEquals("目的地", ((TextView) a.findViewById(R.id.tvRoadName)).getText().toString());
        // At 120 km/h the position moves 33.3 m per second, so ten seconds cover about 333 m. The
        // remaining distance must therefore lie between length − 450 and length − 250.
        assertTrue(NavStatusManager.gRetainDistance < length - 250 && NavStatusManager.gRetainDistance > length - 450);

        // Voice: zoom in, and the speed camera warnings off and on again.
        AMapNaviView view = a.findViewById(R.id.navi_view);
        // Zoom is read before the command, so the check after it can expect exactly one more.
        int zoom = view.getViewOptions().getZoom();
        assertTrue(say(a, 63));
        assertEquals(zoom + 1, view.getViewOptions().getZoom());
        assertTrue(say(a, 71));
        assertFalse(view.getViewOptions().isCameraInfoUpdateEnabled());
        assertTrue(say(a, 70));
        assertTrue(view.getViewOptions().isCameraInfoUpdateEnabled());

        // Traffic: the map starts without it; the first tap turns it on and the button shows so.
        View traffic = a.findViewById(R.id.myTrafficeButtonView);
        // The current bitmap is kept, and assertNotSame compares identity, so the button must
        // switch to a different bitmap object.
        Bitmap shown = ((BitmapDrawable) traffic.getBackground()).getBitmap();
        traffic.performClick();
        assertTrue(view.getMap().isTrafficEnabled());
        assertNotSame(shown, ((BitmapDrawable) traffic.getBackground()).getBitmap());

        // Voice: no motorways recalculates at the lower speed and goes on.
        int before = navi.getNaviPath().getAllTime();
        assertTrue(say(a, 85));
        ShadowLooper.idleMainLooper();
        // A recalculation at the lower speed over a similar distance must give a strictly longer
        // total time.
        assertTrue(navi.getNaviPath().getAllTime() > before);

        // Arrival ends the navigation.
        NavStatusManager.isExistAbortNavgation = true;
        // Remaining distance at or below 30 counts as the end of the route here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertFalse(NavStatusManager.isExistAbortNavgation);
        assertTrue(NavStatusManager.gRetainDistance <= 30);

        // A new navigation left through the home button goes on in the background; a new destination picked in the
        // search then ends it.
        ActivityController<RouteNaviActivity> second = Robolectric.buildActivity(RouteNaviActivity.class).setup().visible();
        // Five seconds let the second navigation move before it is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        second.get().findViewById(R.id.ivHome).performClick();
        // The activity is taken through pause, stop and destroy after the home button, so only
        // background work can go on moving the position.
        second.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class, new Intent()
                .putExtra("CURRENT_POI_INFO", new ParcelableMyPOIInfo(NavTestSupport.here()))).setup().get();
        ((AutoCompleteTextView) search.findViewById(R.id.etNavAddress)).setText("北京站");
        // Typing the name starts the search; idling lets the results fill the list.
        ShadowLooper.idleMainLooper();
        ListView results = search.findViewById(R.id.lvAddress);
        int left = NavStatusManager.gRetainDistance;
        // The background navigation has moved, so the snapshot taken in left is not the starting
        // distance.
        assertTrue(left < length - 250);
        results.performItemClick(null, 0, 0);
        assertEquals(RouteChooseActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The value is unchanged after ten more seconds, so the remaining distance stopped
        // updating once the destination was picked.
        assertEquals(left, NavStatusManager.gRetainDistance);
    }
}
