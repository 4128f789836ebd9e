package cn.eltalor.outsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import cn.eltalor.outsource.user.PrivacyPolicyShowDialog;
import cn.eltalor.carassist.TestServer;
import com.draroren.carassist.bt.App;
import com.draroren.carassist.bt.MainActivity;
import com.draroren.carassist.bt.common.http.TokenUtil;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app starts from the launcher; the first run asks for the privacy agreement and remembers it.
 * With a stored token the splash checks the session with the app server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StartTestSupport.server();
    }

    private LogoActivity launch() {
        // An ACTION_MAIN intent with the LAUNCHER category, as the home screen sends it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LogoActivity activity = Robolectric.buildActivity(LogoActivity.class, launcher).setup().get();
        // Runs the posted work, so the privacy dialog fragment has been added before privacyDialog
        // looks for it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private PrivacyPolicyShowDialog privacyDialog(LogoActivity activity) {
        return (PrivacyPolicyShowDialog) activity.getSupportFragmentManager().findFragmentByTag("d_show_pp");
    }

    @Test
    public void firstStartShowsPrivacyDialogAndRemembersAgreement() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        LogoActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.iv_car));
        PrivacyPolicyShowDialog dialog = privacyDialog(activity);
        assertNotNull(dialog);
        TextView content = dialog.getDialog().findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().contains("《服务协议》和《隐私政策》"));

        // Agreeing writes privacy_agree_4_1. The looper is idled so the click's work has finished
        // before the flag is read.
        dialog.getDialog().findViewById(R.id.tv_agree).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSharedPreferences("privacy_check", Context.MODE_PRIVATE)
                .getBoolean("privacy_agree_4_1", false));
        // A second launch finds the stored flag and adds no privacy dialog.
        assertNull(privacyDialog(launch()));
    }

    /** Launches after the privacy agreement, answers the ad question, and returns the screen the splash opens. */
    private Intent splashGoesTo() throws Exception {
        // commit() writes at once, so the flag is in place before the splash reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy_check", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy_agree_4_1", true).commit();
        LogoActivity activity = launch();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The splash finishes itself as it opens the next screen, so its finishing marks that the
        // session check is done.
        TestServer.await(activity::isFinishing);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sessionCheckOpensMainWithAValidTokenAndLoginOtherwise() throws Exception {
        StartTestSupport.signedIn("13800000001", "pass1234");
        assertEquals(MainActivity.class.getName(), splashGoesTo().getComponent().getClassName());

        TokenUtil.INSTANCE.setToken("expired-token");
        assertEquals(LoginActivity.class.getName(), splashGoesTo().getComponent().getClassName());
        assertEquals("尚未登录或已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backDuringTheSessionCheckOpensNothing() throws Exception {
        StartTestSupport.signedIn("13800000001", "pass1234");
        // Puts an unknown token in place, so the session check would lead to the login screen.
        TokenUtil.INSTANCE.setToken("expired-token");
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy_check", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy_agree_4_1", true).commit();
        LogoActivity activity = launch();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.onBackPressed();
        // Gives any late start time to appear. The assertion then requires that none did.
        TestServer.await(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void disagreeClosesTheAppWithoutRemembering() {
        // Runs with a fresh application, so the agreement flag is unset and the privacy dialog
        // shows.
        LogoActivity activity = launch();
        DialogFragment dialog = privacyDialog(activity);
        dialog.getDialog().findViewById(R.id.tv_disagree).performClick();
        ShadowLooper.idleMainLooper();
        // Declining finishes the splash and leaves privacy_agree_4_1 false.
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("privacy_check", Context.MODE_PRIVATE)
                .getBoolean("privacy_agree_4_1", false));
    }
}
