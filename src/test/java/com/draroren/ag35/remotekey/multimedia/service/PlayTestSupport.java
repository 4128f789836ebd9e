package com.draroren.ag35.remotekey.multimedia.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import cn.eltalor.carassist.TestServer;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Input for the playback tests: a user signed in on the app's login screen (the test class starts
 * TestServer), the playback service bound for real, a media server on this machine for the
 * catalogue's track URLs, and the player's published events.
 */
public final class PlayTestSupport {
    /** The uuid the server stand-in's data gives 13800000001, the user setUp signs in. */
    public static final String USER = "5b0e7c1a-3f2d-4c8e-9a61-2d4f8b7e1001";
    private static HttpServer mediaServer;
    private static ExoplalyerService service;

    private PlayTestSupport() {
    }

    /** Signs in USER and lets bindService(ExoplalyerService) reach a real instance of it. */
    public static Application setUp() throws IOException, InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        startMediaServer();
        TestServer.signIn("13800000001", "pass1234");
        service = Robolectric.buildService(ExoplalyerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ExoplalyerService.class), service.onBind(null));
        return app;
    }

    /** The track the playback service was last asked to play. */
    public static CommTrackBean trackInService() {
        return service.currentCommTrackBean;
    }

    /** Serves two seconds of silent MP3 (constant bitrate) for every catalogue track URL. */
    private static void startMediaServer() throws IOException {
        if (mediaServer != null) {
            return;
        }
        final byte[] mp3 = silentMp3(2);
        mediaServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mediaServer.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, mp3.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(mp3);
            }
        });
        mediaServer.start();
        System.setProperty("catalogue.base.url",
                "http://127.0.0.1:" + mediaServer.getAddress().getPort() + "/catalogue/");
    }

    /** MPEG-1 layer III, 128 kbit/s, 44.1 kHz: 417-byte frames of 1152 samples, payload zeroed. */
    private static byte[] silentMp3(int seconds) {
        int frames = seconds * 44100 / 1152 + 1;
        byte[] data = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            int o = i * 417;
            data[o] = (byte) 0xFF;
            data[o + 1] = (byte) 0xFB;
            data[o + 2] = (byte) 0x90;
            data[o + 3] = (byte) 0x64;
        }
        return data;
    }

    /** The catalogue album's tracks, as the album screen turns them into CommTrackBeans. */
    public static List<CommTrackBean> albumTracks(String albumId, String type) {
        final List<CommTrackBean> result = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("album_id", albumId);
        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(TrackList object) {
                for (Track track : object.getTracks()) {
                    CommTrackBean item = new CommTrackBean();
                    item.setUserId(USER);
                    item.setId("" + track.getDataId());
                    item.setSource("喜马拉雅");
                    item.setUserandTrackId(item.getUserId() + "|" + item.getId());
                    item.setAlbumCoverUrlSmall(track.getAlbum().getCoverUrlMiddle());
                    item.setAlbumId("" + track.getAlbum().getAlbumId());
                    item.setAlbumTitle(track.getAlbum().getAlbumTitle());
                    item.setAnnouncerName(track.getAnnouncer().getNickname());
                    item.setTrackTitle(track.getTrackTitle());
                    item.setTrackCoverUrlSmall(track.getCoverUrlMiddle());
                    item.setType(type);
                    item.setTackWebUrl(track.getDownloadUrl());
                    item.setDuration(track.getDuration());
                    item.setTapname(type);
                    result.add(item);
                }
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(message);
            }
        });
        ShadowLooper.idleMainLooper();
        return result;
    }

    /** Records every event XiMaPlayManager publishes from now on. */
    public static List<Integer> recordEvents() {
        final List<Integer> events = Collections.synchronizedList(new ArrayList<>());
        XiMaPlayManager.getcommTrackBeanPublishSubject().subscribe(events::add);
        return events;
    }

    /**
     * Runs the main looper, moving the clock on, until the condition holds (the player works on
     * its own thread and the network), at most about 15 s.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Ends the player and its service binding, so the next test starts afresh. */
    public static void tearDown() {
        XiMaPlayManager.getInstance(RuntimeEnvironment.getApplication()).destroy();
        ShadowLooper.idleMainLooper();
        if (service != null) {
            service.onDestroy();
            service = null;
        }
    }

}
