package com.draroren.ag35.remotekey.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draroren.ag35.remotekey.mine.ui.MineMainFragment2;
import com.draroren.ag35.remotekey.mine.ui.MineThemeSetActivity;
import com.draroren.ag35.remotekey.mine.ui.MineWebActivity;
import com.draroren.carassist.bt.profile.AboutActivity;
import com.draroren.carassist.bt.profile.FeedbackActivity;
import com.draroren.carassist.bt.profile.MineMyInformationActivity;

import cn.eltalor.carassist.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


/** The Mine page (started directly) of the user signed in: name, vehicle and collected songs; its entries open their screens. */
@RunWith(RobolectricTestRunner.class)
public class MineMainFragment2Test {

    private static String next(AppCompatActivity host) {
        Intent i = shadowOf(host).getNextStartedActivity();
        // Returns null when nothing was started, so an entry that opens nothing can be checked
        // with assertNull.
        return i == null ? null : i.getComponent().getClassName();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The vehicle pager's pages that hold the given view. */
    private static int pages(View root, int id) {
        // Counts the pager's direct children whose subtree holds the id. With two vehicle cards
        // and one add card, mine_carHostName gives 2 and mineAddCar gives 1.
        ViewGroup pager = root.findViewById(R.id.carVp);
        int n = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            n += pager.getChildAt(i).findViewById(id) != null ? 1 : 0;
        }
        return n;
    }

    /** The user binds a second vehicle on another phone. */
    private static void bindOnAnotherPhone(String userId) throws Exception {
        assertEquals(200, TestServer.post("remotekey/vehicle/bind",
                "{\"userId\":\"" + userId + "\",\"licensePlate\":\"京B67890\",\"vin\":\"LVIN0000000000002\"}"));
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        // Signs in first, so the fragment's requests carry this user's session.
        TestServer.signIn("13800000001", "pass1234");
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity host = screen.get();
        MineMainFragment2 fragment = new MineMainFragment2();
        // commitNow attaches the fragment at once, so getView() is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View page = fragment.getView();
        TestServer.await(() -> page.findViewById(R.id.mine_carHostName) != null && text(page, R.id.tvMineCollectCount).equals("2")
                && text(page, R.id.tvUserName).equals("测试用户"));
        assertEquals("测试用户", text(page, R.id.tvUserName));
        assertEquals("车主", text(page, R.id.mine_carHostName)); // the vehicle the user bound
        assertEquals("2", text(page, R.id.tvMineCollectCount));

        // A second vehicle bound meanwhile: back on the page, its card takes the add card's place.
        bindOnAnotherPhone("1001");
        // Pausing and resuming the host makes the fragment load again and pick up the vehicle
        // bound meanwhile.
        screen.pause().resume();
        TestServer.await(() -> pages(page, R.id.mine_carHostName) == 2);
        assertEquals(2, pages(page, R.id.mine_carHostName));
        assertEquals(1, pages(page, R.id.mineAddCar));

        fragment.getView().findViewById(R.id.layThemeSet).performClick();
        assertEquals(MineThemeSetActivity.class.getName(), next(host));
        // Each click is followed by one second of looper time. Without it, the next entry's click
        // would fall inside the debounce window and be ignored.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the click debounce
        fragment.getView().findViewById(R.id.layQuestions).performClick();
        // The intent is kept, so the web screen can be started below with its webUrl extra.
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(MineWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://help.example:8888/vfun_h5/docs/VFunQuestion.html", web.getStringExtra("webUrl"));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        fragment.getView().findViewById(R.id.layAbout).performClick();
        assertEquals(AboutActivity.class.getName(), next(host));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        fragment.getView().findViewById(R.id.layMineOpinion).performClick();
        assertEquals(FeedbackActivity.class.getName(), next(host));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        fragment.getView().findViewById(R.id.ivChangePortrait).performClick();
        assertEquals(MineMyInformationActivity.class.getName(), next(host));
        // Entries of modules not registered here (music, check-in, car services, nav and WeChat settings) open nothing.
        for (int id : new int[]{R.id.cvMineCollect, R.id.cvRecentPlay, R.id.tvSignIn, R.id.layAreaUpgrade, R.id.layCheckVersion,
                R.id.tv_driver_analysis, R.id.tv_driver_log, R.id.tv_ele_corral, R.id.mineWifiShare, R.id.tvMineDaoHang, R.id.tvMineWeiXin}) {
            // The clock is advanced before each click too, so every entry gets a click the
            // debounce accepts.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            fragment.getView().findViewById(id).performClick();
            assertNull(next(host));
        }
        // Starts the two screens the entries opened, with the intent captured from the help entry,
        // so their setup runs as well.
        Robolectric.buildActivity(MineThemeSetActivity.class).setup();
        Robolectric.buildActivity(MineWebActivity.class, web).setup();

        // The page left before its user info arrives: the answer is dropped.
        MineMainFragment2 quick = new MineMainFragment2();
        // Added and removed at once, before its user-info request is answered.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, quick).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(quick).commitNow();
        // The answer arrives during the sleep. Idling then delivers it to the removed fragment,
        // and the test passes only if nothing throws.
        Thread.sleep(1000); // the answer arrives meanwhile
        ShadowLooper.idleMainLooper();
    }
}
