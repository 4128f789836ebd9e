/*
 * Checks the favourites screen against the address and path stores. It seeds a home entry, one
 * place and one saved path, then opens MapFavoriteActivity three separate times to check row
 * order, picking and deleting. A new activity is used for each step, so a finished result or a
 * started route from one step cannot affect the next. The stores are shared by all three
 * activities, so the delete step has to come last, or the row positions used by the earlier picks
 * would shift.
 */
package com.draroren.carassist.bt.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.draroren.carassist.bt.nav.favorite.FavoriteItem;
import com.draroren.carassist.bt.nav.favorite.MapFavoriteActivity;
import com.draroren.carassist.bt.nav.map.ParcelableMyPOIInfo;
import com.draroren.carassist.bt.nav.route.NavPathItem;
import com.draroren.carassist.bt.nav.route.NavPathManager;
import com.draroren.carassist.bt.nav.route.NavStrategyChoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Favourites list home, a saved place and a saved path; picking, deleting. */
@RunWith(RobolectricTestRunner.class)
public class MapFavoriteActivityTest {
    @Test
    public void favourites() throws Exception {
        // setUp nulls the stores' cached instances, so the entries saved below are the only ones
        // these stores hold for this application.
        Application app = NavTestSupport.setUp();
        AddressManager.getInstance(app).savePOIInfo(AddressManager.HOME_ADDRESS_KEY, NavTestSupport.station());
        // The place is keyed by its own POI id, which is the key the final getPOIInfo check looks
        // up.
        AddressManager.getInstance(app).savePOIInfo("B000A7BD6C",
                NavTestSupport.poi("故宫博物院", "B000A7BD6C", 39.916345, 116.397155));
        // The path runs from here() to station(), so its row's name mentions 北京站, as checked
        // below.
        NavPathManager.getInstance(app).saveNavPathItem(
                new NavPathItem(NavTestSupport.here(), NavTestSupport.station(), new NavStrategyChoice(), 0));

        MapFavoriteActivity a = Robolectric.buildActivity(MapFavoriteActivity.class).setup().get();
        // Lets any work posted during start-up finish before the adapter count is read.
        ShadowLooper.idleMainLooper();
        ListView list = a.findViewById(R.id.lvMapFavorite);
        // Three rows: the home entry, the saved path and the saved place.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(FavoriteItem.FAVORITE_TYPE_HOME, ((FavoriteItem) list.getAdapter().getItem(0)).favoriteType);
        // Newest first after home: the path, then the place.
        assertEquals(FavoriteItem.FAVORITE_TYPE_PATH, ((FavoriteItem) list.getAdapter().getItem(1)).favoriteType);
        assertEquals(FavoriteItem.FAVORITE_TYPE_POI, ((FavoriteItem) list.getAdapter().getItem(2)).favoriteType);
        // Builds row 1 straight from the adapter with no view to reuse, so its text can be read
        // without laying out the list.
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(((android.widget.TextView) row.findViewById(R.id.tvPathName)).getText().toString().contains("北京站"));

        // Picking the place returns it to the caller.
        list.performItemClick(null, 2, 2);
        assertEquals(104, shadowOf(a).getResultCode());
        assertEquals("故宫博物院", ((ParcelableMyPOIInfo) shadowOf(a).getResultIntent().getParcelableExtra("POI_INFO")).getMyPOIInfo().title);

        // Picking the path opens its route.
        MapFavoriteActivity b = Robolectric.buildActivity(MapFavoriteActivity.class).setup().get();
        ListView list2 = b.findViewById(R.id.lvMapFavorite);
        // Position 1 is the path row, following the order asserted above.
        list2.performItemClick(null, 1, 1);
        Intent route = shadowOf(b).getNextStartedActivity();
        assertEquals(RouteChooseActivity.class.getName(), route.getComponent().getClassName());

        // A long press offers delete; the place is gone from the store.
        MapFavoriteActivity c = Robolectric.buildActivity(MapFavoriteActivity.class).setup().get();
        ListView list3 = c.findViewById(R.id.lvMapFavorite);
        // The long-click listener is called directly, because performItemClick only delivers short
        // clicks.
        list3.getOnItemLongClickListener().onItemLongClick(list3, null, 2, 2);
        // The edit menu is a PopupWindow, so it is found through the application's shadow.
        PopupWindow edit = shadowOf(app).getLatestPopupWindow();
        edit.getContentView().findViewById(R.id.tvDelete).performClick();
        // The adapter shrinks without any looper idling, so the delete updates the list at once.
        assertEquals(2, list3.getAdapter().getCount());
        assertNull(AddressManager.getInstance(app).getPOIInfo("B000A7BD6C"));
    }
}
