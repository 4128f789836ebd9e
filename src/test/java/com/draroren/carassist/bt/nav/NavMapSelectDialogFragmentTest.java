/*
 * Checks the map-app choice dialog against the package manager. Choosing Baidu while it is not
 * installed leaves both the listener value and the saved type unchanged. After a fake install, the
 * same click both reports the choice and persists it. Choosing the app's own navigation saves that
 * type. Each show call builds a new dialog and routes the listener's value into chosen.
 */
package com.draroren.carassist.bt.nav;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import androidx.fragment.app.FragmentActivity;

import com.draroren.carassist.bt.profile.NavMapSelectDialogFragment;
import com.draroren.common.nav.NavHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The map app choice saves an installed app and refuses one that is not installed. */
@RunWith(RobolectricTestRunner.class)
public class NavMapSelectDialogFragmentTest {
    /**
     * A one-element array, so the lambda can write into it; -1 means no choice has reached the
     * listener.
     */
    private static int[] chosen = {-1};

    private static NavMapSelectDialogFragment show(FragmentActivity a) {
        NavMapSelectDialogFragment d = NavMapSelectDialogFragment.Companion.newInstance();
        d.setOnNavTypeChangeListener(choose -> chosen[0] = choose);
        // Idling commits the show transaction, so requireView() returns the dialog's view.
        d.show(a.getSupportFragmentManager(), "nav");
        ShadowLooper.idleMainLooper();
        return d;
    }

    @Test
    public void chooseMapApp() throws Exception {
        Application app = NavTestSupport.setUp();
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // 百度 not installed: a notice, nothing saved.
        show(a).requireView().findViewById(com.draroren.carassist.bt.profile.R.id.tv_nav_baidu).performClick();
        ShadowLooper.idleMainLooper();
        // Still -1: the listener was not called for an app that is not installed.
        assertEquals(-1, chosen[0]);
        assertEquals(NavHelper.TYPE_NAV_INNER, NavHelper.INSTANCE.obtainNavType(app));

        // 百度 installed: chosen and saved.
        PackageInfo baidu = new PackageInfo();
        baidu.packageName = NavHelper.baiduPackage;
        baidu.applicationInfo = new ApplicationInfo();
        baidu.applicationInfo.packageName = NavHelper.baiduPackage;
        // Installing needs both the package name and applicationInfo filled in, as set just above.
        shadowOf(app.getPackageManager()).installPackage(baidu);
        show(a).requireView().findViewById(com.draroren.carassist.bt.profile.R.id.tv_nav_baidu).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(NavHelper.TYPE_NAV_BAIDU, chosen[0]);
        assertEquals(NavHelper.TYPE_NAV_BAIDU, NavHelper.INSTANCE.obtainNavType(app));

        // The app's own navigation.
        show(a).requireView().findViewById(com.draroren.carassist.bt.profile.R.id.tv_nav_inner).performClick();
        // This step does no idling: the saved type can be read right after the click.
        assertEquals(NavHelper.TYPE_NAV_INNER, NavHelper.INSTANCE.obtainNavType(app));
    }
}
