/*
 * Drives NavActivity's map screen through one long scenario that relies on its step order. The
 * resume dialog appears only because the unfinished-navigation flag is set before the activity is
 * built. The tap point comes from the map's own projection of the place's coordinates. The popup's
 * favourite and navigate buttons are pressed before the swap changes the start field.
 * MapFragmentDemo is checked only for a laid-out map that its fragment shares.
 */
package com.draroren.carassist.bt.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.draroren.carassist.bt.nav.map.MapFragmentDemo;
import com.draroren.carassist.bt.nav.map.ParcelableMyPOIInfo;
import com.draroren.carassist.bt.nav.route.NavStatusManager;
import com.draroren.carassist.bt.nav.route.RouteNaviActivity;

import cn.eltalor.carassist.brackethome.yun.NavActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * NavActivity's map home locates, a tap on a place pops it up (favourite, navigate), swap, resume.
 * MapFragmentDemo (reached by nothing) opens with its map.
 */
@RunWith(RobolectricTestRunner.class)
public class NavMainFragmentTest {
    /**
     * Sends a raw down and up at one pixel, so the map's own touch handling decides what was hit.
     * Both events carry t as their gesture start time, and their event times are 50 ms apart.
     */
    private static void tap(View v, Point p) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    @Test
    public void mapHome() throws Exception {
        Application app = NavTestSupport.setUp();
        // Must be set before buildActivity, so the screen sees an unfinished navigation on start
        // and shows the resume dialog.
        NavStatusManager.isExistAbortNavgation = true; // an unfinished navigation
        // visible() attaches the window, so the map view is laid out and its projection gives real
        // screen points.
        NavActivity activity = Robolectric.buildActivity(NavActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();

        // Located: the camera is on this machine's position, which is the start.
        TextureMapView mapView = activity.findViewById(R.id.map);
        AMap map = mapView.getMap();
        // The camera target must match HERE_LAT/HERE_LON set by setUp, to within 1e-6 degrees.
        assertEquals(NavTestSupport.HERE_LAT, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(NavTestSupport.HERE_LON, map.getCameraPosition().target.longitude, 1e-6);
        EditText src = activity.findViewById(R.id.etSrcAddress);
        EditText dest = activity.findViewById(R.id.etDestAddress);
        assertEquals("我的位置", src.getText().toString());

        // Resume the last navigation: the dialog asks, "确定" opens turn-by-turn in GPS mode.
        AlertDialog resume = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(resume.isShowing());
        resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent navi = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteNaviActivity.class.getName(), navi.getComponent().getClassName());
        // The extra defaults to false here, so true shows that the screen set it.
        assertTrue(navi.getBooleanExtra("gps", false));

        // A tap on 天安门广场 pops it up.
        tap(mapView, map.getProjection().toScreenLocation(new LatLng(NavTestSupport.LAT, NavTestSupport.LON)));
        // The touch result is handled through the looper, so it is idled before the latest popup
        // is read.
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        View content = popup.getContentView();
        // The tap aimed at LAT/LON, the square itself, not at the camera centre HERE, which lies
        // about 300 m east.
        assertEquals("天安门广场", ((TextView) content.findViewById(R.id.tvPOITitle)).getText().toString());

        // Favourite it, then navigate to it from here.
        content.findViewById(R.id.tvFavorite).performClick();
        // Favouriting stores the place under its POI id, B000A83M61.
        assertNotNull(AddressManager.getInstance(app).getPOIInfo("B000A83M61"));
        content.findViewById(R.id.tvNavgation).performClick();
        Intent route = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteChooseActivity.class.getName(), route.getComponent().getClassName());
        // The route's destination is the tapped place.
        assertEquals("天安门广场", ((ParcelableMyPOIInfo) route.getParcelableExtra("toPOIInfo")).getMyPOIInfo().title);

        // Swap start and destination.
        activity.findViewById(R.id.ivSwitch).performClick();
        // After the swap the start field is empty and 我的位置 has moved to the destination.
        assertEquals("", src.getText().toString());
        assertEquals("我的位置", dest.getText().toString());

        // Going to a searched place that has no POI id: the failed id search is skipped, no crash.
        NavMainFragment fragment = (NavMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // Calls onActivityResult directly, using the same constant as both request and result
        // code, with a place whose POI id is empty.
        fragment.onActivityResult(NavMainFragment.REQUESTCODE_GOTO_ADDRESS, NavMainFragment.REQUESTCODE_GOTO_ADDRESS,
                new Intent().putExtra("POI_INFO", new ParcelableMyPOIInfo(NavTestSupport.poi("王府井大街", "", 39.913, 116.411))));
        // There is no assertion: the step passes if idling the posted work throws nothing.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void mapFragmentDemo() {
        MapFragmentDemo demo = Robolectric.buildActivity(MapFragmentDemo.class).setup().visible().get();
        TextureMapView mapView = demo.findViewById(R.id.map);
        // isShown and a positive width both depend on visible() having attached and laid out the
        // window.
        assertTrue(mapView.isShown() && mapView.getWidth() > 0);
        // The view and the fragment, both found under R.id.map, must give the same AMap instance.
        assertSame(mapView.getMap(), ((SupportMapFragment) demo.getSupportFragmentManager().findFragmentById(R.id.map)).getMap());
    }
}
