package cn.eltalor.outsource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import cn.eltalor.carassist.TestServer;
import com.draroren.carassist.bt.MainActivity;
import com.draroren.carassist.bt.common.http.TokenUtil;
import com.draroren.carassist.bt.common.user.UserManager;
import com.draroren.carassist.server.AppServer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Login (a new number is registered), against the app server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestServer.start();
    }

    @Before
    public void signedOut() {
        // init has to run before setToken, so the token store is bound to the application before
        // it is cleared.
        TokenUtil.INSTANCE.init(org.robolectric.RuntimeEnvironment.getApplication());
        TokenUtil.INSTANCE.setToken(null);
    }

    @Test
    public void loginSavesTokenAndUserThenOpensMain() throws Exception {
        // The third argument is the agreement box; the form-check test shows that false is refused
        // with the agreement toast.
        LoginActivity activity = TestServer.login("13800000001", "pass1234", true);
        TestServer.await(activity::isFinishing);
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(TokenUtil.INSTANCE.getToken());
        assertEquals("13800000001", UserManager.INSTANCE.getUser().getAccount());
        // The session token is held by TokenUtil; the stored user object carries none.
        assertNull(UserManager.INSTANCE.getUser().getToken());

        // A new number is registered on its first login, as the screen says.
        LoginActivity newcomer = TestServer.login("13900000009", "newpass1", true);
        TestServer.await(newcomer::isFinishing);
        assertEquals("13900000009", UserManager.INSTANCE.getUser().getAccount());
    }

    @Test
    public void formChecksComeBeforeTheServer() {
        // Only one rule is broken on each call, so each toast shows which check fires. The order
        // runs empty number, bad number format, no agreement, then a password that is too short.
        TestServer.login("", "pass1234", true);
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        TestServer.login("23800000001", "pass1234", true);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        TestServer.login("13800000001", "pass1234", false);
        assertEquals("您必须同意我们的用户协议和隐私协议才能使用", ShadowToast.getTextOfLatestToast());
        TestServer.login("13800000001", "12345", true);
        assertEquals("密码长度太短", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordsLeadToTheCaptcha() throws Exception {
        LoginActivity activity = TestServer.login("13800000002", "wrong-one", true);
        TestServer.await(() -> "用户名或密码不正确".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("用户名或密码不正确", ShadowToast.getTextOfLatestToast());
        // Clears the last toast, so the await below waits for the second try's answer and does not
        // return at once on the old one.
        ShadowToast.reset();
        activity.findViewById(R.id.user_login_btn).performClick();
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // Third try: the server wants the captcha; the captcha area shows with the server's image.
        activity.findViewById(R.id.user_login_btn).performClick();
        View captchaArea = activity.findViewById(R.id.ll_verification);
        TestServer.await(() -> captchaArea.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, captchaArea.getVisibility());
        TestServer.await(() -> activity.findViewById(R.id.tv_reverification).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_reverification).getVisibility());

        ((EditText) activity.findViewById(R.id.user_login_verification)).setText(server.captchas.get("13800000002"));
        ((EditText) activity.findViewById(R.id.et_password)).setText("hello5678");
        activity.findViewById(R.id.user_login_btn).performClick();
        TestServer.await(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }
}
