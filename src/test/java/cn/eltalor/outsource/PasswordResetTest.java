package cn.eltalor.outsource;

import cn.eltalor.carassist.TestServer;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.draroren.carassist.server.AppServer;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * The success path of the reset, in a class of its own: BluetoothUtils keeps the first Bluetooth adapter it sees,
 * so the bracket must be connected before anything else in this JVM asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StartTestSupport.server();
    }

    private static String text(PasswordResetActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(PasswordResetActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** With the account's bracket connected, the captcha and a new password reset it; login then takes it. */
    @Test
    public void passwordResetWithTheBoundBracket() throws Exception {
        android.bluetooth.BluetoothDevice bracket = com.draroren.carassist.bt.profile.BracketDevice.adapter()
                .getRemoteDevice("00:11:22:33:AA:BB");
        com.draroren.carassist.bt.profile.BracketDevice.a2dp(bracket);
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        Intent intent = new Intent().putExtra("reset_phone", "13800000001");
        PasswordResetActivity activity = Robolectric.buildActivity(PasswordResetActivity.class, intent).setup().get();
        TestServer.await(() -> text(activity, R.id.tv_tips).contains("当前已连接1个蓝牙设备"));
        activity.findViewById(R.id.tv_get_captcha).performClick();
        TestServer.await(() -> server.captchas.containsKey("13800000001"));
        type(activity, R.id.user_login_captcha, server.captchas.get("13800000001"));
        type(activity, R.id.et_password, "newpass1");
        activity.findViewById(R.id.btn_reset_password).performClick();
        TestServer.await(activity::isFinishing);
        assertEquals("新密码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000001", Shadows.shadowOf(activity).getResultIntent().getStringExtra("reset_account"));
        StartTestSupport.signedIn("13800000001", "newpass1");
    }

}
