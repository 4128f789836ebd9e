/*
 * One test drives AddressSearchActivity through keyword search, a search with no results, a voice
 * pick, the history list and a nearby search. Each open builds a fresh activity whose current
 * place is a fixed point at NavTestSupport's coordinates, and then idles the main looper. The
 * history check depends on the voice pick earlier in the same test, so the steps must keep their
 * order.
 */
package com.draroren.carassist.bt.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.draroren.carassist.bt.nav.map.MyPoiInfo;
import com.draroren.carassist.bt.nav.map.ParcelableMyPOIInfo;
import com.draroren.carassist.bt.voice.Semanteme;
import com.draroren.carassist.bt.voice.VoiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;

/** Keyword search (a keyword with results and one without), nearby search, history, pick by voice. */
@RunWith(RobolectricTestRunner.class)
public class AddressSearchActivityTest {
    /**
     * The current place used as the search origin, with poiID "-1".
     */
    private static MyPoiInfo here() {
        MyPoiInfo here = new MyPoiInfo();
        here.title = "天安门广场";
        here.poiID = "-1";
        here.poiLocation = new LatLng(NavTestSupport.HERE_LAT, NavTestSupport.HERE_LON);
        return here;
    }

    /**
     * Passes the current place, isVoiceTrigger false, and POI_INFO only when dest is not null. It
     * then idles the looper, so any search started at launch has finished.
     */
    private static AddressSearchActivity open(MyPoiInfo dest) {
        Intent intent = new Intent().putExtra("CURRENT_POI_INFO", new ParcelableMyPOIInfo(here()))
                .putExtra("isVoiceTrigger", false);
        if (dest != null) intent.putExtra("POI_INFO", new ParcelableMyPOIInfo(dest));
        AddressSearchActivity a = Robolectric.buildActivity(AddressSearchActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static MyPoiInfo item(ListView list, int i) {
        return (MyPoiInfo) list.getAdapter().getItem(i);
    }

    @Test
    public void searchNearbyHistoryVoice() throws Exception {
        NavTestSupport.setUp();
        AddressSearchActivity a = open(null);
        AutoCompleteTextView input = a.findViewById(R.id.etNavAddress);
        ListView results = a.findViewById(R.id.lvAddress);

        // A keyword with results: both filling stations of the place list, any city.
        input.setText("加油站");
        // Idling delivers the search results to the list adapter.
        ShadowLooper.idleMainLooper();
        assertEquals(2, results.getAdapter().getCount());
        assertTrue(item(results, 0).title.contains("加油站"));

        // A keyword without results leaves the list empty of new places.
        input.setText("不存在的地方");
        ShadowLooper.idleMainLooper();
        // The adapter still holds the two stations from the previous search.
        assertEquals(2, results.getAdapter().getCount());

        // Pick by voice: "第一个" picks the first place and opens the route from here.
        input.setText("北京站");
        ShadowLooper.idleMainLooper();
        assertEquals("北京站", item(results, 0).title);
        // The listener is private, so it is read by reflection; the field name must match exactly.
        Field f = AddressSearchActivity.class.getDeclaredField("onNlpResultListener");
        f.setAccessible(true);
        // Only the key_text parameter carries the spoken words, here "第一个".
        Semanteme said = new Semanteme(-1, -1, 0, (byte) 0, new HashMap<>());
        said.getParameters().put("key_text", "第一个");
        // onNlpResult must return true, which shows the activity handled the words.
        assertTrue(((VoiceManager.OnNlpResultListener) f.get(a)).onNlpResult(said));
        Intent route = shadowOf(a).getNextStartedActivity();
        assertEquals(RouteChooseActivity.class.getName(), route.getComponent().getClassName());
        // The picked place travels in the route intent's toPOIInfo extra.
        assertEquals("北京站", ((ParcelableMyPOIInfo) route.getParcelableExtra("toPOIInfo")).getMyPOIInfo().title);
        assertTrue(a.isFinishing());

        // History: the picked place is listed when the search opens again.
        AddressSearchActivity again = open(null);
        // The new activity's history list shows the place picked by voice in the previous step.
        ListView history = again.findViewById(R.id.lvHistoryAddress);
        assertEquals("北京站", item(history, 0).title);

        // Nearby: within 5 km of here only the 建国门 station.
        MyPoiInfo nearby = new MyPoiInfo();
        nearby.title = "加油站";
        // A POI_INFO with poiTypeDesc "nearby" makes the activity run a nearby search around here,
        // with the title as the keyword.
        nearby.poiTypeDesc = "nearby";
        AddressSearchActivity near = open(nearby);
        ListView nearResults = near.findViewById(R.id.lvAddress);
        assertEquals(1, nearResults.getAdapter().getCount());
        assertEquals("中国石化加油站(建国门)", item(nearResults, 0).title);
    }
}
