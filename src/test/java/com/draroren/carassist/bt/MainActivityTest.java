/*
 * Two tests drive MainActivity on a fixed 411x731dp xhdpi screen with native graphics. Both report
 * overlay permission as granted and destroy VoiceManager.INSTANCE before building the activity, so
 * each test starts from a fresh voice state. homeScreen checks the home fragment and saves a
 * screenshot. It then checks the nav button, the long-press wake toggle and its gif, and the cover
 * background after voice sleeps. recordPermissionStartsVoice binds the music service and the voice
 * test services, then walks the permission flow from the banner through the granted result. It
 * ends by checking the record service start and the licence toast.
 */
package com.draroren.carassist.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import cn.eltalor.carassist.R;
import cn.eltalor.carassist.TestServer;
import cn.eltalor.carassist.brackethome.yun.HomeFragment;
import cn.eltalor.carassist.brackethome.yun.NavActivity;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.draroren.carassist.bt.voice.VoiceManager;
import com.draroren.carassist.settings.SettingsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The home screen and the record permission → VoiceManager.init → the refused licence check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class MainActivityTest {

    /**
     * Renders the view into an ARGB_8888 bitmap of the view's own size and writes it to
     * target/screens/<name>.png. The view must already be laid out, because a zero width or height
     * makes Bitmap.createBitmap throw.
     */
    private static void save(View view, String name) throws Exception {
        File dir = new File("target/screens");
        // mkdirs returns false when the directory already exists; that result is ignored, and the
        // write below still works.
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void homeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // VoiceManager.INSTANCE outlives a single test, so it is destroyed before the activity is
        // built and init runs again.
        VoiceManager.INSTANCE.destroy();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted during setup, so the fragment and the layout are in place before
        // the asserts and the screenshot.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.f_home_yun) instanceof HomeFragment);
        save(activity.getWindow().getDecorView(), "home-MainActivity");

        activity.findViewById(R.id.tv_home_nav).performClick();
        // The shadow records the started intent instead of launching NavActivity, so only the
        // target class is checked.
        assertEquals(NavActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a long press on the wake button turns voice wake-up off, and back on
        View wake = activity.findViewById(R.id.iv_home_wakeup);
        // The test expects wake-up to be on at start: the first long press must leave it off and
        // the second must turn it on again.
        wake.performLongClick();
        assertTrue(!SettingsUtil.INSTANCE.getVoiceWakeup());
        wake.performLongClick();
        assertTrue(SettingsUtil.INSTANCE.getVoiceWakeup());
        // turned back on, the button shows the wake gif through Glide's asGif()
        TestServer.await(() -> ((ImageView) wake).getDrawable() instanceof GifDrawable);
        assertTrue(((ImageView) wake).getDrawable() instanceof GifDrawable);

        // a screen that shows the home fragment and drops it again: voice then sleeps, and only the
        // live home screen answers
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds and then removes the fragment synchronously, so it has gone through its
        // whole lifecycle before sleep is called.
        HomeFragment dropped = new HomeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dropped).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(dropped).commitNow();
        VoiceManager.INSTANCE.sleep();
        ShadowLooper.idleMainLooper();
        // The background is read from the first activity's coverLayout, not from the host, and it
        // must be null after the sleep.
        assertNull(activity.findViewById(R.id.coverLayout).getBackground());
    }

    @Test
    public void recordPermissionStartsVoice() {
        Application app = RuntimeEnvironment.getApplication();
        // the music service binds as on a device
        Intent music = new Intent(app, com.draroren.ag35.remotekey.multimedia.service.ExoplalyerService.class);
        // Registers the binder returned by a real service's onBind, so a bindService call with
        // this intent connects to it as it would on a device.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(music, music.getComponent(),
                Robolectric.buildService(com.draroren.ag35.remotekey.multimedia.service.ExoplalyerService.class).create().get().onBind(music));
        com.draroren.carassist.bt.voice.VoiceTestSupport.bindServices(app);
        ShadowSettings.setCanDrawOverlays(true);
        VoiceManager.INSTANCE.destroy();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // no permission yet: the banner shows and the permissions are asked for
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_record_permission).getVisibility());
        // The shadow records the permission request instead of showing a dialog; its request code
        // must match the one MainActivity handles.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(AbsMainActivity.MY_PERMISSIONS_REQUEST_RECORD_AUDIO,
                shadowOf(activity).getLastRequestedPermission().requestCode);

        // The permissions are granted before the callback is called by hand, so that permission
        // checks inside the handler agree with the results array.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(AbsMainActivity.MY_PERMISSIONS_REQUEST_RECORD_AUDIO,
                new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_record_permission).getVisibility());
        // VoiceManager.init ran: its record service started, and the speech licence was refused
        boolean recording = false;
        // Drains every started service and ORs the matches, so the record service is found
        // wherever it falls in the order; intents with no component are skipped.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            recording |= i.getComponent() != null && i.getComponent().getClassName().equals("com.lordaza.voice.RecordService");
        }
        assertTrue(recording);
        // The check is a substring match on the newest toast, so extra text around the licence
        // message still passes.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("您暂时无法使用语音技术"));
    }
}
