/*
 * Checks the nearby screen's category grid. Tapping the 加油站 entry must lead, through the NAV
 * action and its receiver, to AddressSearchActivity. The destination must be named after the
 * category, carry the nearby type and have the voice flag off.
 */
package com.draroren.carassist.bt.nav;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draroren.carassist.bt.nav.map.ParcelableMyPOIInfo;

import cn.eltalor.carassist.brackethome.yun.NearbyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A tapped category sends NAV.action intent 81; the receiver opens the nearby search from here. */
@RunWith(RobolectricTestRunner.class)
public class NearbyActivityTest {
    @Test
    public void nearbyCategory() throws Exception {
        Application app = NavTestSupport.setUp();
        NearbyActivity a = Robolectric.buildActivity(NearbyActivity.class).setup().visible().get();
        RecyclerView rv = a.findViewById(cn.eltalor.carassist.brackethome.yun.R.id.rv_content);
        // measure(0, 0) is an unspecified measure. The explicit 1080×4000 layout lets the list
        // bind enough rows for position 5 to have a holder; findViewHolderForAdapterPosition
        // returns null for rows that are not bound.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        // Position 5 is "加油站" under "热门".
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(5);
        TextView label = holder.itemView.findViewById(cn.eltalor.carassist.brackethome.yun.R.id.tv_content);
        assertEquals("加油站", label.getText().toString());
        label.performClick();
        // Idling lets the NAV intent reach its receiver, which starts the search.
        ShadowLooper.idleMainLooper();

        // The receiver starts the search from the application, so it is read from the
        // application's shadow.
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(AddressSearchActivity.class.getName(), search.getComponent().getClassName());
        ParcelableMyPOIInfo dest = search.getParcelableExtra("POI_INFO");
        assertEquals("加油站", dest.getMyPOIInfo().title);
        assertEquals("nearby", dest.getMyPOIInfo().poiTypeDesc);
        // The default passed is true, so reading false shows the flag was set to false.
        assertEquals(false, search.getBooleanExtra("isVoiceTrigger", true));
    }
}
