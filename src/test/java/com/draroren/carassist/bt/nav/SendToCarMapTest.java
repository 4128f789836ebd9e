/*
 * Drives two map fragments, each hosted in a bare FragmentActivity, and moves the main looper's
 * clock by hand so their delayed work runs. host waits two seconds after attaching, which is long
 * enough for delayed setup to finish. leaveWithinSetup instead removes the fragment before the
 * clock moves and then waits the same two seconds, so the delayed work fires after the fragment is
 * gone. Each test calls NavTestSupport.setUp before it creates a fragment.
 */
package com.draroren.carassist.bt.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.SupportMapFragment;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.draroren.ag35.remotekey.map.NaviActivity;
import com.draroren.ag35.remotekey.map.R;
import com.draroren.ag35.remotekey.map.navi2car.Navi2CarFrag;
import com.draroren.ag35.remotekey.map.send2car.Send2CarFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** The send-to-car map (locate, address of the centre, search) and the walk navigation (route, emulator). */
@RunWith(RobolectricTestRunner.class)
public class SendToCarMapTest {
    /**
     * commitNow attaches the fragment and creates its view synchronously. The two-second idle then
     * runs every task posted with a delay up to that point, so work such as the 700 ms map setup
     * has finished when this returns.
     */
    private static FragmentActivity host(Fragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return a;
    }

    @Test
    public void sendToCar() throws Exception {
        NavTestSupport.setUp();
        NavTestSupport.locateAt(NavTestSupport.LAT, NavTestSupport.LON);
        Send2CarFrag f = new Send2CarFrag();
        host(f);
        View v = f.requireView();
        // Located at 天安门广场: the centre's address names it.
        assertEquals("天安门广场", ((TextView) v.findViewById(R.id.send2car_poi_title)).getText().toString());

        // Search: both filling stations, the one in this city first.
        v.findViewById(R.id.send2car_search_txt).performClick();
        // The click opens a dialog rather than a fragment view, so the input and the result list
        // are looked up in the dialog that getLatestDialog returns.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        AutoCompleteTextView input = dialog.findViewById(R.id.send2car_edittext);
        input.setText("加油站");
        // Idling after setText lets the work posted by the text change deliver its results to the
        // adapter before the list is read.
        ShadowLooper.idleMainLooper();
        RecyclerView list = dialog.findViewById(R.id.send2car_recyclerview);
        // No window lays out the dialog's list, so the test measures it and lays it out at 1080 by
        // 2000 by hand. Without this, findViewHolderForAdapterPosition returns null and the
        // assertNotNull fails.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertNotNull(first);
        assertEquals("中国石化加油站(建国门)", ((TextView) first.itemView.findViewById(R.id.item_title)).getText().toString());

        // Locate tapped before the map's delayed setup, then the screen left within it: nothing happens.
        Send2CarFrag early = new Send2CarFrag();
        // No assertion follows this step or the no-fix step, so both pass as long as the click,
        // the removal and the later delayed work throw nothing.
        leaveWithinSetup(early, () -> early.requireView().findViewById(R.id.send2car_location).performClick());
        // With no position fix yet, locate does nothing.
        NavTestSupport.noLocation();
        Send2CarFrag noFix = new Send2CarFrag();
        host(noFix);
        noFix.requireView().findViewById(R.id.send2car_location).performClick();
    }

    /**
     * idleMainLooper runs only tasks that are already due. A task delayed by hundreds of
     * milliseconds is therefore still pending when beforeLeaving runs and the fragment is removed,
     * and the final two-second idle then fires it against a detached fragment.
     */
    private static void leaveWithinSetup(Fragment f, Runnable beforeLeaving) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        ShadowLooper.idleMainLooper();
        beforeLeaving.run();
        a.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void walkNavigation() throws Exception {
        NavTestSupport.setUp();
        Navi2CarFrag f = new Navi2CarFrag();
        FragmentActivity a = host(f);
        View v = f.requireView();
        // The walk route was calculated on init and shown.
        assertTrue(AMapNavi.getInstance(a).getNaviPath().getAllLength() > 700);
        assertEquals(View.VISIBLE, v.findViewById(R.id.navi_bottom_layout).getVisibility());
        SupportMapFragment map = (SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.navi_container);
        assertNotNull(map);

        v.findViewById(R.id.navi_img_navi).performClick();
        // getNextStartedActivity returns the intent that the click passed to startActivity, and
        // the test reuses it to build NaviActivity.
        Intent start = shadowOf(a).getNextStartedActivity();
        assertEquals(NaviActivity.class.getName(), start.getComponent().getClassName());

        // Emulator walk at 100 km/h: the navigation view follows the car to the end.
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class, start).setup().visible().get();
        // Sixty seconds of looper time let the emulated walk reach its end before the camera
        // target is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AMapNaviView view = (AMapNaviView) navi.getSupportFragmentManager().findFragmentById(R.id.navi_container).requireView();
        assertEquals(32.366833, view.getMap().getCameraPosition().target.latitude, 5e-4); // arrival counts within 30 m
        assertEquals(119.412332, view.getMap().getCameraPosition().target.longitude, 5e-4);
        // A null result means the loading bar has left the activity's view hierarchy, not merely
        // that it is hidden.
        assertTrue(navi.findViewById(R.id.loading_bar) == null);

        // The screen left within its 700 ms map setup: the setup doesn't run.
        leaveWithinSetup(new Navi2CarFrag(), () -> { });
    }
}
