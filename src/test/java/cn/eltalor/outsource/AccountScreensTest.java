package cn.eltalor.outsource;

import cn.eltalor.carassist.TestServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import cn.eltalor.outsource.user.NameRealActivity;
import cn.eltalor.outsource.user.UserAgreement;
import cn.eltalor.outsource.user.UserAgreementAct;
import com.draroren.carassist.bt.MainActivity;
import com.draroren.carassist.bt.profile.AccountDeleteActivity;
import com.draroren.carassist.bt.profile.PersonalInformationActivity;
import com.draroren.carassist.server.AppServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account screens against the app server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test in the class, so every test that uses this field sees the same
        // server and its accumulated state.
        server = StartTestSupport.server();
    }

    /**
     * The view must be a TextView or a subclass such as EditText; any other view throws
     * ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Without a connected bracket the reset is refused; an unknown device is refused by the server. */
    @Test
    public void passwordResetNeedsAnAuthorisedDevice() throws Exception {
        // The reset screen reads the phone number from this extra, and the next assertion checks
        // that it lands in the phone field.
        Intent intent = new Intent().putExtra("reset_phone", "13800000001");
        PasswordResetActivity activity = Robolectric.buildActivity(PasswordResetActivity.class, intent).setup().get();
        assertEquals("13800000001", text(activity, R.id.user_login_phone_content));
        assertTrue(text(activity, R.id.tv_tips).contains("您尚未连接任何设备，无法找回密码"));

        activity.findViewById(R.id.tv_get_captcha).performClick();
        // Waits for two things: the server has stored a captcha for the number, and the button
        // text has been cleared. Either one can be true before the other.
        TestServer.await(() -> server.captchas.containsKey("13800000001")
                && text(activity, R.id.tv_get_captcha).isEmpty());
        assertEquals("", text(activity, R.id.tv_get_captcha));
        type(activity, R.id.user_login_captcha, server.captchas.get("13800000001"));
        type(activity, R.id.et_password, "newpass1");
        // The button is still disabled, yet performClick calls its click listener without checking
        // isEnabled. That is how the device toast is reached.
        assertFalse(activity.findViewById(R.id.btn_reset_password).isEnabled());
        activity.findViewById(R.id.btn_reset_password).performClick();
        assertEquals("必须至少连接一个小云合法蓝牙设备", ShadowToast.getTextOfLatestToast());
    }

    /** Captcha image, SMS request with the typed captcha, then the check opens the main screen. */
    @Test
    public void realNameCheck() throws Exception {
        Intent intent = new Intent().putExtra("account", "13800000002");
        NameRealActivity activity = Robolectric.buildActivity(NameRealActivity.class, intent).setup().get();
        assertTrue(text(activity, R.id.tv_account_desc).contains("13800000002"));
        // Waits until the captcha button's text is cleared before anything is typed.
        TestServer.await(() -> text(activity, R.id.btn_send_captcha).isEmpty());
        assertEquals("", text(activity, R.id.btn_send_captcha));

        type(activity, R.id.et_captcha_code, "wrong");
        assertTrue(activity.findViewById(R.id.btn_send_sms).isEnabled());
        activity.findViewById(R.id.btn_send_sms).performClick();
        // Saved before the rejected request, so the wait below can tell the old code from the
        // replacement.
        String first = server.captchas.get("13800000002");
        // String.valueOf turns the toast's CharSequence into a String so that equals can match it.
        // If there is no toast it yields "null", which simply fails the match.
        TestServer.await(() -> "图形验证码不正确".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("图形验证码不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity, R.id.et_captcha_code));

        // A rejected captcha fetches a new image.
        TestServer.await(() -> server.captchas.get("13800000002") != first);
        String captcha = server.captchas.get("13800000002");
        type(activity, R.id.et_captcha_code, captcha);
        activity.findViewById(R.id.btn_send_sms).performClick();
        TestServer.await(() -> "已发送".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());

        // The stand-in sends no SMS: its code is the captcha it checked.
        type(activity, R.id.et_sms_code, captcha);
        activity.findViewById(R.id.btn_check).performClick();
        // isFinishing becomes true once the check passes and the screen closes. The MainActivity
        // intent read below has been queued by then.
        TestServer.await(activity::isFinishing);
        assertEquals("验证通过", ShadowToast.getTextOfLatestToast());
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The agreement link of the login screen opens the agreement page, which loads its URL. */
    @Test
    public void agreementPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView agree = login.findViewById(R.id.txt_agree);
        // Expects txt_agree to hold a SpannableString with exactly two clickable spans. The second
        // one opens the agreement page with index 1.
        ClickableSpan[] spans = ((SpannableString) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        spans[1].onClick(agree);
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(UserAgreementAct.class.getName(), next.getComponent().getClassName());
        // -1 is the fallback value, so a missing "index" extra fails distinctly from a wrong one.
        assertEquals(1, next.getIntExtra("index", -1));

        UserAgreementAct page = Robolectric.buildActivity(UserAgreementAct.class, next).setup().get();
        // Lets work queued during the page's setup run before the fragment is looked up in
        // android.R.id.content.
        ShadowLooper.idleMainLooper();
        UserAgreement fragment = (UserAgreement) page.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(fragment);
        assertEquals(page.getString(R.string.user_privacy_agreement), text(page, R.id.txt_title));
        android.view.ViewGroup root = (android.view.ViewGroup) fragment.requireView();
        // The WebView is taken as the last child of the fragment's root view, so a different child
        // order in that layout breaks this lookup.
        WebView web = (WebView) root.getChildAt(root.getChildCount() - 1);
        assertEquals(page.getString(R.string.user_privacy_url), Shadows.shadowOf(web).getLastLoadedUrl());
    }

    /** Deleting needs the right captcha and password; then the account is gone. */
    @Test
    public void accountDeletion() throws Exception {
        // An own stand-in: the deleted account stays in the shared one for the other tests.
        AppServer server = new AppServer(new java.io.File(AppServer.DATA));
        // setURL sends the app's HTTP calls to the private instance. The "carassist.server"
        // setting that the shared server uses is not touched.
        com.draroren.carassist.bt.common.http.RetrofitManager.INSTANCE.setURL(server.start(0));
        // The private instance loads the same data directory as the shared one, so it knows this
        // account and its password.
        StartTestSupport.signedIn("13800000002", "hello5678");
        ActivityController<AccountDeleteActivity> controller = Robolectric.buildActivity(AccountDeleteActivity.class).setup();
        AccountDeleteActivity activity = controller.get();
        type(activity, R.id.et_account, "13800000002");
        // Checked after the account is typed, because the captcha request is made for the number
        // in that field.
        assertTrue(activity.findViewById(R.id.tv_get_captcha).isEnabled());
        activity.findViewById(R.id.tv_get_captcha).performClick();
        TestServer.await(() -> text(activity, R.id.tv_get_captcha).isEmpty());
        type(activity, R.id.et_captcha, server.captchas.get("13800000002"));
        type(activity, R.id.et_password, "not-the-password");
        assertTrue(activity.findViewById(R.id.btn_account_delete).isEnabled());
        activity.findViewById(R.id.btn_account_delete).performClick();
        // A wrong password makes the server's error appear in a dialog fragment tagged
        // "common_dialog", not in a toast.
        TestServer.await(() -> activity.getSupportFragmentManager().findFragmentByTag("common_dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("common_dialog");
        assertNotNull(dialog);
        assertEquals("用户名或密码不正确", ((TextView) dialog.getDialog().findViewById(R.id.tv_tips)).getText().toString());

        // The same screen and captcha are reused with the correct password. This second press
        // finishes the screen with RESULT_OK, as checked below.
        type(activity, R.id.et_password, "hello5678");
        activity.findViewById(R.id.btn_account_delete).performClick();
        TestServer.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        // the number is free again: a login with another password registers it anew
        assertEquals(0, StartTestSupport.loginCode("13800000002", "other-pass"));
        // Stops only the private instance; the shared server keeps running for the rest of the
        // class.
        server.stop();
    }

    /** The signed-in account and its activated devices, as the server lists them. */
    @Test
    public void personalInformation() throws Exception {
        StartTestSupport.signedIn("13800000001", "pass1234");
        PersonalInformationActivity activity = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
        // Waits for the device list to arrive from the server, detected by "BR-" appearing in it.
        TestServer.await(() -> text(activity, R.id.tv_devices).contains("BR-"));
        assertTrue(text(activity, R.id.tv_account).endsWith("13800000001"));
        assertTrue(text(activity, R.id.tv_devices).endsWith("BR-0001、BR-0002、00:11:22:33:AA:BB"));
    }

    /** The profile's logout link is routed to the main screen, which logs out and opens login. */
    @Test
    public void logoutLinkReachesTheMainScreen() throws Exception {
        Intent logout = new Intent(Intent.ACTION_VIEW)
                .setPackage("cn.eltalor.carassist")
                .putExtra("extra_logout", true)
                .setData(Uri.parse("outsource://com.draroren.outsource/mainactivity"));
        android.content.pm.ResolveInfo target = org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(logout, 0);
        assertNotNull(target);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);

        StartTestSupport.signedIn("13800000001", "pass1234");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent music = new Intent(app, com.draroren.ag35.remotekey.multimedia.service.ExoplalyerService.class);
        // Robolectric does not connect bindService to the app's services by itself. The music
        // service's binder is therefore registered for its intent, and VoiceTestSupport binds the
        // voice services, before MainActivity starts.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(music, music.getComponent(),
                Robolectric.buildService(com.draroren.ag35.remotekey.multimedia.service.ExoplalyerService.class).create().get().onBind(music));
        com.draroren.carassist.bt.voice.VoiceTestSupport.bindServices(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent hands the logout link to the already running MainActivity. Idling the looper
        // lets its handling finish before the checks.
        main.newIntent(logout);
        ShadowLooper.idleMainLooper();
        assertTrue(main.get().isFinishing());
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // After the logout, both the stored token and the current user are gone.
        assertEquals(null, com.draroren.carassist.bt.common.http.TokenUtil.INSTANCE.getToken());
        assertEquals(null, com.draroren.carassist.bt.common.user.UserManager.INSTANCE.getUser());
    }
}
