package com.draroren.carassist.bt.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.draroren.carassist.bt.nav.map.ParcelableMyPOIInfo;
import com.draroren.carassist.bt.nav.route.NavPathManager;
import com.draroren.carassist.bt.nav.route.NavStrategyItemView;
import com.draroren.carassist.bt.nav.route.RouteNaviActivity;
import com.draroren.carassist.bt.voice.VoiceTestSupport;
import com.draroren.common.nav.NavHelper;
import com.lordaza.voice.RecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The route is calculated from the coordinates, shown, saved as a favourite path, navigated (by voice after a countdown); an installed map app takes over. */
@RunWith(RobolectricTestRunner.class)
public class RouteChooseActivityTest {
    private static Intent route() {
        return new Intent().putExtra("fromPOIInfo", new ParcelableMyPOIInfo(NavTestSupport.here()))
                .putExtra("toPOIInfo", new ParcelableMyPOIInfo(NavTestSupport.station()));
    }

    @Test
    public void routeChoice() throws Exception {
        Application app = NavTestSupport.setUp();
        RouteChooseActivity a = Robolectric.buildActivity(RouteChooseActivity.class, route()).setup().get();
        ShadowLooper.idleMainLooper();

        // Calculated: about 2.2 km at 40 km/h, two traffic lights, 1 yuan toll.
        NavStrategyItemView first = a.findViewById(R.id.nsivStrategy1);
        assertEquals("推荐", first.getLabel());
        assertEquals("2公里", ((TextView) first.findViewById(R.id.tvDistance)).getText().toString());
        assertEquals("3分钟", ((TextView) first.findViewById(R.id.tvTime)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.tvLightsCount)).getText().toString());
        // The calculated route stays shown for choosing: nothing is started yet.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        // Strategy: 不走高速, then 高速优先, which clears it (three calculations); each answer redraws the route.
        a.findViewById(R.id.btnNavStrategy).performClick();
        View strategies = shadowOf(app).getLatestPopupWindow().getContentView();
        strategies.findViewById(R.id.chkNoHightspeed).performClick();
        ShadowLooper.idleMainLooper();
        strategies.findViewById(R.id.chkHighspeedFirst).performClick();
        ShadowLooper.idleMainLooper();
        // At 80 km/h the 2.2 km take one minute.
        assertEquals("1分钟", ((TextView) first.findViewById(R.id.tvTime)).getText().toString());

        // Saved path: the favourite button stores it, and the pair finds it again.
        a.findViewById(R.id.btnFavorite).performClick();
        assertNotNull(NavPathManager.getInstance(app).queryNavPath(NavTestSupport.here(), NavTestSupport.station()));
        assertEquals(1, NavPathManager.getInstance(app).getAllPathItemList().size());

        // 开始导航: the chosen route goes on to turn-by-turn navigation.
        assertFalse(a.isFinishing());
        a.findViewById(R.id.btnNavgation).performClick();
        Intent navi = shadowOf(a).getNextStartedActivity();
        assertEquals(RouteNaviActivity.class.getName(), navi.getComponent().getClassName());
        assertTrue(a.isFinishing());

        // Asked by voice: after the prompt the button counts down from 10, then navigation starts.
        VoiceTestSupport.app();
        ServiceController<RecordService> recorder = Robolectric.buildService(RecordService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RecordService.class),
                new ComponentName(app, RecordService.class), recorder.get().onBind(new Intent(app, RecordService.class)));
        VoiceTestSupport.voiceReady(app);
        recorder.startCommand(0, 1);
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        RouteChooseActivity byVoice = Robolectric.buildActivity(RouteChooseActivity.class,
                route().putExtra("isVoiceTrigger", true)).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(((TextView) byVoice.findViewById(R.id.btnNavgation)).getText().toString().startsWith("开始导航（"));
        assertNull(shadowOf(byVoice).getNextStartedActivity());
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        navi = shadowOf(byVoice).getNextStartedActivity();
        assertEquals(RouteNaviActivity.class.getName(), navi.getComponent().getClassName());
        assertTrue(byVoice.isFinishing());
        recorder.destroy();

        // Hand-off: with 高德 chosen and installed, the destination goes to that app.
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = NavHelper.gaodePackage;
        gaode.applicationInfo = new android.content.pm.ApplicationInfo();
        gaode.applicationInfo.packageName = NavHelper.gaodePackage;
        shadowOf(app.getPackageManager()).installPackage(gaode);
        NavHelper.INSTANCE.saveNavType(app, NavHelper.TYPE_NAV_GAODE);
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        RouteChooseActivity.showRouteChooseActivity(caller, NavTestSupport.here(), NavTestSupport.station(), false, null);
        Intent handOff = shadowOf(caller).getNextStartedActivity();
        assertEquals(NavHelper.gaodePackage, handOff.getPackage());
        assertTrue(handOff.getData().toString().startsWith("androidamap://navi?"));
        assertTrue(handOff.getData().toString().contains("poiname=北京站"));

        // Not installed any more: the app's own route choice opens.
        shadowOf(app.getPackageManager()).removePackage(NavHelper.gaodePackage);
        RouteChooseActivity.showRouteChooseActivity(caller, NavTestSupport.here(), NavTestSupport.station(), false, null);
        Intent inner = shadowOf(caller).getNextStartedActivity();
        assertEquals(RouteChooseActivity.class.getName(), inner.getComponent().getClassName());
        assertFalse(inner.hasExtra("extra"));
    }
}
