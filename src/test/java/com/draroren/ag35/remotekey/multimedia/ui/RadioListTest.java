/*
 * Checks the radio screen with a location fix and without one. The first test grants location and
 * pins the fix through a system property. It then checks the two tabs and the first province
 * station, walks two lifecycle races on extra RadioListActivity instances, and finally searches on
 * the original activity. The second test leaves location ungranted and checks that the delayed
 * permission request is skipped once the screen is gone. It then denies the request and confirms
 * the dialog. The property is cleared after each test so the pinned fix cannot reach the next one.
 */
package com.draroren.ag35.remotekey.multimedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.eltalor.carassist.TestServer;
import cn.eltalor.carassist.brackethome.yun.RadioListActivity;

import com.amap.api.location.AMapLocationClient;
import com.draroren.ag35.remotekey.map.location.LocationHelper;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;

import me.drakeet.multitype.MultiTypeAdapter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Home → RadioListActivity (yun): the province's stations (by location) and network stations, then a search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class RadioListTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        // System properties outlive a test in the same JVM, so the pinned fix is removed here
        // whether the test passed or failed.
        System.clearProperty(AMapLocationClient.LOCATION_SETTING);
    }

    @Test
    public void provinceAndNetworkStationsAndSearch() throws Exception {
        Application app = MusicUiTestSupport.signIn();
        // With the permission granted, the screen takes the location path instead of the
        // toast-and-request path checked in withoutLocationPermission.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        System.setProperty(AMapLocationClient.LOCATION_SETTING, "23.13,113.26"); // 广州
        RadioListActivity activity = Robolectric.buildActivity(RadioListActivity.class).setup().get();
        MusicUiTestSupport.settle();

        ViewPager vp = activity.findViewById(R.id.vp);
        assertEquals(2, vp.getAdapter().getCount()); // 省市台, 网络台
        // Both tabs' pages use recyclerMusic, so filledList picks the one that already has
        // stations.
        RecyclerView stations = MusicUiTestSupport.filledList(activity.getWindow().getDecorView(), R.id.recyclerMusic);
        assertNotNull(stations);
        Object first = ((MultiTypeAdapter) stations.getAdapter()).getItems().get(0);
        assertEquals("广东音乐之声", ((CommTrackBean) first).getTrackTitle());
        MusicUiTestSupport.screenshot(activity, "radio");

        // Opened again and left before the first fix, then back: the tabs are built on return.
        ActivityController<RadioListActivity> again = Robolectric.buildActivity(RadioListActivity.class).create().start().resume();
        // Paused right after resuming and before any settle, so no fix can reach it while it is in
        // front.
        again.pause();
        MusicUiTestSupport.settle();
        again.resume();
        MusicUiTestSupport.settle();
        // A non-null adapter shows that the tabs were built on the second resume, after the screen
        // had been left.
        assertNotNull(((ViewPager) again.get().findViewById(R.id.vp)).getAdapter());
        assertEquals(2, ((ViewPager) again.get().findViewById(R.id.vp)).getAdapter().getCount());
        again.pause().stop().destroy();
        // Left once the fix has come, while the province list is on its way: the answer finds the screen closed.
        ActivityController<RadioListActivity> closed = Robolectric.buildActivity(RadioListActivity.class).create().start().resume();
        // fix is compared by reference. The loop runs main-looper tasks one at a time, at most 50.
        // It stops as soon as LocationHelper holds a different object, that is, right after the
        // new fix lands and before the province answer is handled.
        Object fix = LocationHelper.getInstance(app).getLastKnownLocation();
        for (int i = 0; i < 50 && LocationHelper.getInstance(app).getLastKnownLocation() == fix; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Destroyed while the province request is still outstanding. The settle below delivers its
        // answer to the closed screen, and the test only needs that step to run without an
        // exception.
        closed.pause().stop().destroy();
        MusicUiTestSupport.settle();

        // The search runs on the first activity, which stayed alive through the two side
        // instances.
        EditText input = activity.findViewById(R.id.etSearchInput);
        input.setText("音乐");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MusicUiTestSupport.settle();
        // Searching under fragmentLay keeps filledList away from the tab pages' lists, which also
        // hold recyclerMusic items.
        RecyclerView results = MusicUiTestSupport.filledList(activity.findViewById(R.id.fragmentLay), R.id.recyclerMusic);
        assertNotNull(results);
        assertTrue(((MultiTypeAdapter) results.getAdapter()).getItems().get(0) instanceof CommTrackBean);
        MusicUiTestSupport.screenshot(activity, "radio-search");
        // a key other than back (volume up) leaves the results' header as it is
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // ivXimalogo must still be VISIBLE after the volume key, as it was while the results were
        // shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivXimalogo).getVisibility());
    }

    @Test
    public void withoutLocationPermission() throws Exception {
        MusicUiTestSupport.signIn();
        // A toast, then the permission request 3.5 s later; a user who has left by then is not asked.
        ActivityController<RadioListActivity> left = Robolectric.buildActivity(RadioListActivity.class).setup();
        left.pause().stop().destroy();
        // Four seconds covers the 3.5 s delay, so the scheduled request has had its turn to run.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(left.get()).getLastRequestedPermission());

        // The user denies the request: the dialog's confirm builds the default province's tabs.
        RadioListActivity activity = Robolectric.buildActivity(RadioListActivity.class).setup().get();
        // Idled past the 3.5 s delay so the request is made on this live screen.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // Robolectric shows no system prompt, so the denial is handed straight to the activity
        // with the recorded request code and permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // tvConform is the dialog's confirm view. Clicking it starts the default province's load,
        // which the settle after it lets finish.
        dialog.findViewById(R.id.tvConform).performClick();
        MusicUiTestSupport.settle();
        // The same two tabs appear as in the run with a fix.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vp)).getAdapter().getCount());
    }
}
