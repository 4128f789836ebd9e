package cn.eltalor.outsource;

import cn.eltalor.carassist.TestServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import com.draroren.carassist.bt.common.http.RetrofitManager;
import com.draroren.carassist.bt.common.http.TokenUtil;
import com.draroren.carassist.server.AppServer;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The splash's update check offers a newer release, downloads it and hands it to the installer (or, its file missing, goes on unless the release is forced). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * The bytes served as the release file: 40 ASCII characters, so a full download leaves a
     * 40-byte file.
     */
    private static final byte[] APK = "not really an apk, but bytes to download".getBytes();
    /** An own stand-in, so the newer release added here is seen by no other test. */
    private static AppServer server;
    /**
     * The address that server.start(0) returns. Port 0 lets the system pick a free port.
     */
    private static String serverUrl;
    /**
     * A JDK HttpServer bound to loopback on a free port, serving the single release file.
     */
    private static HttpServer files;
    private static final JsonObject release = new JsonObject();
    /** The release's file is gone from the file server. */
    private static volatile boolean fileMissing;
    /** The file server announces 200,000 bytes and breaks off after 50,000. */
    private static volatile boolean brokenOff;
    /**
     * Counts the requests for the release file. The tests compare it before and after an action to
     * prove that exactly one download started.
     */
    private static volatile int requests;

    @BeforeClass
    public static void startServers() throws Exception {
        StartTestSupport.server();
        server = new AppServer(new File(AppServer.DATA));
        serverUrl = server.start(0);
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler reads the flags on every request, so a test can change the file server's
        // answer between downloads.
        files.createContext("/download/carassist-new.apk", ex -> {
            requests++;
            // A length of -1 means no body, as sent for 404. With brokenOff the header promises
            // 200,000 bytes, so the client sees the stream end early after 50,000.
            ex.sendResponseHeaders(fileMissing ? 404 : 200, fileMissing ? -1 : brokenOff ? 200_000 : APK.length);
            try (OutputStream out = ex.getResponseBody()) {
                // Writes nothing when the file is missing, 50,000 zero bytes when the download
                // breaks off, and the 40 APK bytes otherwise.
                out.write(fileMissing ? new byte[0] : brokenOff ? new byte[50_000] : APK);
            }
        });
        files.start();
        release.addProperty("id", 2);
        release.addProperty("application_id", "cn.eltalor.carassist");
        release.addProperty("platform", "android");
        release.addProperty("channel", "official");
        release.addProperty("name", "车载助手");
        release.addProperty("version_name", "4.3.240701.1");
        release.addProperty("version_code", 24070101);
        release.addProperty("force_update", false);
        release.addProperty("desc", "修复了若干问题");
        release.addProperty("md5", "");
        release.addProperty("status", "released");
        release.addProperty("gray", 1.0);
        // The URL is built from the port the file server was given, so the download reaches this
        // handler.
        release.addProperty("url", "http://127.0.0.1:" + files.getAddress().getPort() + "/download/carassist-new.apk");
        server.addRelease(release);
    }

    @AfterClass
    public static void stopServers() {
        // Stops both servers, so their ports and threads do not outlive the class.
        server.stop();
        files.stop(0);
    }

    @Before
    public void agreedEarlier() {
        Application app = RuntimeEnvironment.getApplication();
        RetrofitManager.INSTANCE.setURL(serverUrl);
        // The privacy agreement is stored beforehand, so no privacy dialog comes before the update
        // offer.
        app.getSharedPreferences("privacy_check", Context.MODE_PRIVATE).edit().putBoolean("privacy_agree_4_1", true).commit();
        // The personalisation setting is stored as false ahead of every launch.
        app.getSharedPreferences("adv_settings", Context.MODE_PRIVATE).edit().putBoolean("PersonalizedEnable", false).commit();
        TokenUtil.INSTANCE.init(app);
        // No token is stored, so after the offer the splash goes on to the login screen, as the
        // tests expect.
        TokenUtil.INSTANCE.setToken(null);
        // These reset the shared flags and the release's force_update, because a test can change
        // them and leave them changed for the next one.
        fileMissing = false;
        brokenOff = false;
        release.addProperty("force_update", false);
    }

    private DialogFragment updateDialog(LogoActivity activity) throws InterruptedException {
        // Waits until the dialog fragment is added. assertNotNull then fails plainly if the wait
        // ran out.
        TestServer.await(() -> activity.getSupportFragmentManager().findFragmentByTag("update_dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("update_dialog");
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void newerReleaseIsDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front, so the download starts and the installer intent
        // is sent without asking the user.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Shadows.shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        LogoActivity activity = Robolectric.buildActivity(LogoActivity.class).setup().get();
        DialogFragment dialog = updateDialog(activity);
        assertEquals("V4.3.240701.1新版本体验",
                ((TextView) dialog.getDialog().findViewById(R.id.version)).getText().toString());
        assertTrue(((TextView) dialog.getDialog().findViewById(R.id.content)).getText().toString().contains("修复了若干问题"));

        dialog.getDialog().findViewById(R.id.experience).performClick();
        // A one-element array, so the lambda can hand the intent it finds back to the test.
        Intent[] install = new Intent[1];
        // Drains the started activities until one with ACTION_VIEW appears; any other start before
        // it is skipped.
        TestServer.await(() -> {
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                install[0] = next;
            }
            return install[0] != null;
        });
        assertNotNull(install[0]);
        // The installer receives the APK MIME type and a content URI from the app's file provider,
        // not a file path.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("cn.eltalor.carassist.fileProvider", install[0].getData().getAuthority());
        File apk = new File(app.getCacheDir(), "carassist-new.apk");
        // The cached file must hold exactly the 40 bytes served.
        assertEquals(APK.length, apk.length());
    }

    @Test
    public void storagePermissionGrantedWhenAskedStartsTheDownload() throws Exception {
        // Only the download's request is counted here, so a 404 stands in for the file.
        fileMissing = true; // the download's request is what counts here
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        LogoActivity activity = Robolectric.buildActivity(LogoActivity.class).setup().get();
        updateDialog(activity).getDialog().findViewById(R.id.experience).performClick();
        // Storage permission is not granted at the click, so the activity asks for it instead of
        // downloading.
        ShadowActivity.PermissionsRequest ask = Shadows.shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        // The user grants it.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The count is taken before the grant is delivered, so the await sees the one request that
        // the grant starts.
        int asked = requests;
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        TestServer.await(() -> requests > asked);
        assertEquals(asked + 1, requests);
    }

    @Test
    public void declinedUpdateGoesOnToLogin() throws Exception {
        // Without a token, closing the offer takes the splash to the login screen.
        LogoActivity activity = Robolectric.buildActivity(LogoActivity.class).setup().get();
        DialogFragment dialog = updateDialog(activity);
        dialog.getDialog().findViewById(R.id.close).performClick();
        TestServer.await(activity::isFinishing);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void failedDownloadGoesOnToLoginUnlessForced() throws Exception {
        // The 404 makes the download fail. An unforced release then lets the splash go on to
        // login.
        fileMissing = true;
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Shadows.shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        LogoActivity activity = Robolectric.buildActivity(LogoActivity.class).setup().get();
        updateDialog(activity).getDialog().findViewById(R.id.experience).performClick();
        TestServer.await(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A forced release can't be declined: when its download breaks off midway, its dialog
        // stays, to be tried again.
        fileMissing = false;
        // 200,000 bytes are announced but 50,000 sent, so this download fails partway.
        brokenOff = true;
        release.addProperty("force_update", true);
        LogoActivity forced = Robolectric.buildActivity(LogoActivity.class).setup().get();
        DialogFragment dialog = updateDialog(forced);
        dialog.getDialog().findViewById(R.id.experience).performClick();
        // This wait runs out, because a forced release keeps the splash open after the failed
        // download.
        TestServer.await(forced::isFinishing);
        assertFalse(forced.isFinishing());
        assertTrue(dialog.getDialog().isShowing());
        // A second press of the same button makes exactly one new request: the retry.
        int asked = requests;
        dialog.getDialog().findViewById(R.id.experience).performClick();
        TestServer.await(() -> requests > asked);
        assertEquals(asked + 1, requests);
    }
}
