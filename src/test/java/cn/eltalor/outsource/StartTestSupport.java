package cn.eltalor.outsource;

import cn.eltalor.carassist.TestServer;
import static org.junit.Assert.assertTrue;

import com.draroren.carassist.bt.common.http.RetrofitManager;
import com.draroren.carassist.http.HttpService;
import com.draroren.carassist.http.LoginResponse;
import com.draroren.carassist.server.AppServer;

/** Shared set-up of the start and account tests: the app server's stand-in and a signed-in user. */
final class StartTestSupport {
    private StartTestSupport() {
    }

    /**
     * Starts the stand-in. Retrofit hands its answers to the main thread only on Android's VM
     * ("Dalvik"), as on a phone; Robolectric runs on the JVM, so the name is set first.
     */
    static AppServer server() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        return TestServer.start();
    }

    private static LoginResponse login(String account, String password) throws Exception {
        return RetrofitManager.INSTANCE.createService(RetrofitManager.INSTANCE.getURL(), HttpService.class)
                .login(account, password, "").execute().body();
    }

    /** The server's answer code to a login. */
    static int loginCode(String account, String password) throws Exception {
        return login(account, password).getCode();
    }

    /** Signs the account in on the app's login screen, as the user does; the login must succeed. */
    static void signedIn(String account, String password) throws Exception {
        assertTrue(TestServer.signIn(account, password).isFinishing());
    }
}
