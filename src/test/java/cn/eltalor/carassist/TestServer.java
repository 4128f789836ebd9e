package cn.eltalor.carassist;

import com.draroren.carassist.server.AppServer;
import java.io.File;
import java.util.function.BooleanSupplier;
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
}
