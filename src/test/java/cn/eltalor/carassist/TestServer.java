package cn.eltalor.carassist;

import android.widget.CheckBox;
import android.widget.EditText;
import cn.eltalor.outsource.LoginActivity;
import com.draroren.carassist.server.AppServer;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app server's stand-in for a test class and points the app at it, as the start does. */
public final class TestServer {
    private static AppServer server;

    private TestServer() {
    }

    /** Call from @BeforeClass: App.onCreate then reads the URL from the "carassist.server" setting. */
    public static AppServer start() throws Exception {
        if (server == null) {
            server = new AppServer(new File(AppServer.DATA));
            System.setProperty("carassist.server", server.start(0));
        }
        return server;
    }

    /** Runs the main looper until the condition holds (answers arrive on OkHttp's threads), at most 5 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Posts JSON to the server as another phone would (path below /xiaoyun/api/); answers the HTTP status. */
    public static int post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("carassist.server") + "/xiaoyun/api/" + path)
                .openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode();
    }

    /** Fills the app's login screen as the user does and presses login. */
    public static LoginActivity login(String phone, String password, boolean agree) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(cn.eltalor.outsource.R.id.user_login_phone_content)).setText(phone);
        ((EditText) login.findViewById(cn.eltalor.outsource.R.id.et_password)).setText(password);
        ((CheckBox) login.findViewById(cn.eltalor.outsource.R.id.check_agree)).setChecked(agree);
        login.findViewById(cn.eltalor.outsource.R.id.user_login_btn).performClick();
        return login;
    }

    /** Signs in on the app's login screen (agreement ticked); the main screen it opens is taken. */
    public static LoginActivity signIn(String phone, String password) throws InterruptedException {
        LoginActivity login = login(phone, password, true);
        await(login::isFinishing);
        Shadows.shadowOf(login).getNextStartedActivity();
        return login;
    }
}
