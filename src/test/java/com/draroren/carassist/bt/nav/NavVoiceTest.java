/*
 * Checks the voice path for going home. The manifest must route the module INIT and NAV actions to
 * their receivers. ModuleInitReceiver then registers the map parser and action filter, and
 * ConversationAction handles a parsed 回家 request. The same request opens the address search in
 * set-home mode while no home is saved, and opens the route choice once one is. For that reason
 * the home address is saved only between the two requests.
 */
package com.draroren.carassist.bt.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.amap.api.maps.model.LatLng;
import com.draroren.carassist.bt.common.user.UserManager;
import com.draroren.carassist.bt.nav.map.MyPoiInfo;
import com.draroren.carassist.bt.nav.map.ParcelableMyPOIInfo;
import com.draroren.carassist.bt.nav.voice.ModuleInitReceiver;
import com.draroren.carassist.bt.voice.Semanteme;
import com.lordaza.voice.ConversationAction;
import com.lordaza.voice.SemantemeParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** INIT adds the map parser and action filter; "回家" opens the search without a home address and the route with one. */
@RunWith(RobolectricTestRunner.class)
public class NavVoiceTest {
    /**
     * Queries this package's receivers for the action. Returns true if any of them has the given
     * class name, and false for an empty list.
     */
    private static boolean registered(Application app, String action, String receiver) {
        List<ResolveInfo> list = app.getPackageManager().queryBroadcastReceivers(new Intent(action).setPackage(app.getPackageName()), 0);
        for (ResolveInfo r : list) if (r.activityInfo.name.equals(receiver)) return true;
        return false;
    }

    /**
     * Builds a minimal NLU answer: skill 地图, the task as both input and request task, no slots and
     * an empty nlg. The task is pasted in unescaped, so it must contain no double quote or
     * backslash.
     */
    private static Semanteme say(String task) throws Exception {
        return SemantemeParser.INSTANCE.parse(new JSONObject("{\"nlu\":{\"skill\":\"地图\",\"input\":\"" + task
                + "\",\"semantics\":{\"request\":{\"task\":\"" + task + "\",\"slots\":[]}}},\"dm\":{\"nlg\":\"\"}}"));
    }

    @Test
    public void goHome() throws Exception {
        Application app = NavTestSupport.setUp();
        UserManager.INSTANCE.setContext(app); // as LogoActivity does at the start
        assertTrue(registered(app, "com.draroren.module.INIT", ModuleInitReceiver.class.getName()));
        assertTrue(registered(app, "com.draroren.carassist.bt.voice.NAV.action", "com.draroren.carassist.bt.nav.voice.NavVoiceReceiver"));

        // Both filters are cleared, so only what INIT registers is in place when the request is
        // handled.
        SemantemeParser.INSTANCE.clearParserFilter();
        ConversationAction.INSTANCE.clearActionFilter();
        // onReceive is called directly instead of sending a broadcast.
        new ModuleInitReceiver().onReceive(app, new Intent("com.draroren.module.INIT"));

        Semanteme home = say("回家");
        assertEquals(8, home.getAction());
        assertEquals(20, home.getIntent());

        // No home address: the search opens in the set-home mode, from here.
        assertTrue(ConversationAction.INSTANCE.action(home));
        // Handling the request posts the activity start, so the looper is idled before it is read.
        ShadowLooper.idleMainLooper();
        // The start is made from the application context, so it is read from the application's
        // shadow.
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(AddressSearchActivity.class.getName(), search.getComponent().getClassName());
        // The set-home mode travels in the "extra" bundle under SET_ADDRESS.
        assertEquals("HOME", search.getBundleExtra("extra").getString("SET_ADDRESS"));
        ParcelableMyPOIInfo here = search.getParcelableExtra("CURRENT_POI_INFO");
        assertEquals("天安门广场", here.getMyPOIInfo().title);

        // With a home address: the route choice opens, from here to home.
        MyPoiInfo station = new MyPoiInfo();
        station.title = "北京站";
        station.poiID = "B000A8UIN8";
        station.poiLocation = new LatLng(39.902842, 116.427088);
        // Uses the same values as NavTestSupport.station(), built by hand.
        AddressManager.getInstance(app).savePOIInfo(AddressManager.HOME_ADDRESS_KEY, station);
        assertTrue(ConversationAction.INSTANCE.action(say("回家")));
        ShadowLooper.idleMainLooper();
        Intent route = shadowOf(app).getNextStartedActivity();
        // Checked first, so a missing start fails here and not as a null dereference below.
        assertNotNull(route);
        assertEquals(RouteChooseActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("北京站", ((ParcelableMyPOIInfo) route.getParcelableExtra("toPOIInfo")).getMyPOIInfo().title);
        // The route starts from the current place, named 天安门广场.
        assertEquals("天安门广场", ((ParcelableMyPOIInfo) route.getParcelableExtra("fromPOIInfo")).getMyPOIInfo().title);
    }
}
