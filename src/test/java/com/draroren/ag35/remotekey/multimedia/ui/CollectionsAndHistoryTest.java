/*
 * Three tests sign in through TestServer and walk the collection and history screens. The first
 * test plays album 1001 through XiMaPlayManager to create history. Media-store queries are
 * answered from MediaStoreProvider's static rows, which the test sets before opening the
 * local-music screen and later empties. It then checks the counts on CollectAndHistoryActivity,
 * the history list and the local list. The second test reads the music and radio collection tabs,
 * stops and restarts the shared AppServer to cover an offline refresh, then repeats with a new
 * account and a deleted one. The third test reads collected songs through RemoteMusicService2's
 * callback.
 */
package com.draroren.ag35.remotekey.multimedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.eltalor.carassist.TestServer;
import com.draroren.carassist.server.AppServer;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.bean.ListTipBean;
import com.draroren.ag35.remotekey.multimedia.service.PlayTestSupport;
import com.draroren.ag35.remotekey.multimedia.service.RemoteMusicService2;
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager;
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.CollectAndHistoryActivity;
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.collectBean.CollectItemBean;
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.collectBean.CollectTitleBean;
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.musicCollect.MusicCollectActivity;
import com.draroren.ag35.remotekey.multimedia.ui.collect.main.musicCollect.RadioCollectActivity;
import com.draroren.ag35.remotekey.multimedia.ui.localmusic.LocalMusicActivity;
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3;
import com.draroren.ag35.remotekey.multimedia.ui.myhistory.MyPlayHistory;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import me.drakeet.multitype.MultiTypeAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.net.URL;
import java.util.List;

/**
 * Signed in on the app's login: profile → CollectAndHistoryActivity (counts), → MyPlayHistory (history rows),
 * → LocalMusicActivity (a local mp3, then none); the collection tabs list the server's collections.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class CollectionsAndHistoryTest {

    /**
     * One server serves the whole class; the second test stops it and restarts it on the same
     * port.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /**
     * Runs after every test, including failed ones, so playback started by the first test does not
     * leak into the next.
     */
    @After
    public void tearDown() {
        PlayTestSupport.tearDown();
    }

    /** The media store of the device: one audio row per entry of ROWS. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, and read on every query, so replacing it changes what the next query returns
         * without registering the provider again. Each row must hold seven values in the column
         * order below; MatrixCursor.addRow throws IllegalArgumentException on any other count.
         */
        static Object[][] rows = {};

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri, projection, selection and sort order are all ignored: every query gets
            // every row with these seven columns. The test still expects the screen to count only
            // one of the two rows, so the text-file row is filtered out by the app.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID});
            for (Object[] row : rows) {
                c.addRow(row);
            }
            return c;
        }

        /**
         * getType, insert, delete and update do nothing, so the provider is read-only.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void countsHistoryAndLocalMusic() throws Exception {
        Application app = MusicUiTestSupport.signIn();
        // Robolectric denies permissions that have not been granted, so storage access is granted
        // before any screen checks for it.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File mp3 = new java.io.File(app.getFilesDir(), "周杰伦-晴天.mp3");
        // A real 4096-byte file backs the DATA path; the local list later reports this exact path
        // for the song.
        java.nio.file.Files.write(mp3.toPath(), new byte[4096]);
        // The first row is an mp3 of 269000 ms (4:29) in album 7; the second is a text file with
        // duration 0 and album -1.
        MediaStoreProvider.rows = new Object[][]{
                {42L, "周杰伦-晴天.mp3", "周杰伦", mp3.getAbsolutePath(), 269000, 4300000L, 7L},
                {43L, "notes.txt", "<unknown>", "/sdcard/notes.txt", 0, 10L, -1L},
        };
        // Registering under MediaStore.AUTHORITY routes resolver queries for media-store URIs to
        // this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The user plays album 1001 from 晴天; at its end 夜曲 follows, then the user pauses.
        XiMaPlayManager player = XiMaPlayManager.getInstance(app);
        // Idling first lets the manager's posted start-up work finish before events are recorded.
        ShadowLooper.idleMainLooper();
        List<Integer> events = PlayTestSupport.recordEvents();
        List<CommTrackBean> album = PlayTestSupport.albumTracks("1001", "音乐");
        player.setCurrentTracks(album, album.get(0), "音乐", "喜马拉雅", "1001");
        // Waits until the next track starts after the first one ends. With events [280, 271, 280],
        // lastIndexOf(280)=2 > indexOf(271)=1 holds; with [280, 271], 0 > 1 fails. contains(271)
        // guards against indexOf returning -1.
        PlayTestSupport.await(() -> events.contains(271) && events.lastIndexOf(280) > events.indexOf(271));
        player.actionPause();
        // Waiting for 259 ensures the pause has taken effect before any screen reads the player's
        // state.
        PlayTestSupport.await(() -> events.contains(259));

        CollectAndHistoryActivity collect = Robolectric.buildActivity(CollectAndHistoryActivity.class).setup().get();
        MusicUiTestSupport.settle();
        // One local song out of the provider's two rows, and two collections for this account.
        assertEquals("1", ((TextView) collect.findViewById(R.id.tvLocalNum)).getText().toString());
        assertEquals("2", ((TextView) collect.findViewById(R.id.tvCollectNum)).getText().toString());
        MusicUiTestSupport.screenshot(collect, "collect");

        // The click only records the intent; the history screen is then built by hand.
        collect.findViewById(R.id.playHisToryImg).performClick();
        assertEquals(MyPlayHistory.class.getName(), Shadows.shadowOf(collect).getNextStartedActivity().getComponent().getClassName());
        MyPlayHistory history = Robolectric.buildActivity(MyPlayHistory.class).setup().get();
        MusicUiTestSupport.settle();
        RecyclerView rows = MusicUiTestSupport.filledList(history.getWindow().getDecorView(), R.id.recyclerMusic);
        assertNotNull(rows);
        // The track played last, 夜曲, sits at index 0, ahead of 晴天, which played first.
        assertEquals("夜曲", ((CommTrackBean) ((MultiTypeAdapter) rows.getAdapter()).getItems().get(0)).getTrackTitle());
        MusicUiTestSupport.screenshot(history, "history");

        collect.findViewById(R.id.playCollectImg).performClick();
        assertEquals(LocalMusicActivity.class.getName(), Shadows.shadowOf(collect).getNextStartedActivity().getComponent().getClassName());
        LocalMusicActivity local = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        MusicUiTestSupport.settle();
        RecyclerView songs = local.findViewById(R.id.recyclerMusic);
        CommTrackBean song = (CommTrackBean) ((MultiTypeAdapter) songs.getAdapter()).getItems().get(0);
        // The title is DISPLAY_NAME without the part before the dash, keeping the extension.
        assertEquals("晴天.mp3", song.getTrackTitle());
        assertEquals(mp3.getAbsolutePath(), song.getTackBufferAddress());
        MusicUiTestSupport.screenshot(local, "local");
        local.findViewById(R.id.playMoreLay).performClick();
        assertEquals(MusicPlayerActivity3.class.getName(), Shadows.shadowOf(local).getNextStartedActivity().getComponent().getClassName());
        // Pressing play-all hands the local list to the player, marked with the source 本地.
        assertEquals("本地", XiMaPlayManager.getInstance(app).getCurrentTracks().get(0).getSource());

        // No local files: the list shows the "no data" row.
        MediaStoreProvider.rows = new Object[][]{};
        // A fresh activity queries again and sees the emptied rows.
        LocalMusicActivity empty = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        MusicUiTestSupport.settle();
        Object tip = ((MultiTypeAdapter) ((RecyclerView) empty.findViewById(R.id.recyclerMusic)).getAdapter()).getItems().get(0);
        assertTrue(tip instanceof ListTipBean);
    }

    /** The rows of the activity's collection tab at this page. */
    private static List<?> tab(AppCompatActivity activity, int page) {
        // Assumes the fragment list order matches the pager pages; get throws
        // IndexOutOfBoundsException if the page has no fragment yet, and getView is null before
        // that fragment's view exists.
        View view = activity.getSupportFragmentManager().getFragments().get(page).getView();
        return ((MultiTypeAdapter) ((RecyclerView) view.findViewById(R.id.recyclerMusic)).getAdapter()).getItems();
    }

    @Test
    public void musicAndRadioCollectionTabs() throws Exception {
        MusicUiTestSupport.signIn();
        // The hub: 13800000001 has no playlist, so 歌单收藏 shows its tip; 电台收藏 lists its station.
        CollectAndHistoryActivity hub = Robolectric.buildActivity(CollectAndHistoryActivity.class).setup().get();
        RecyclerView list = hub.findViewById(R.id.recyclerMusic);
        // rows is the adapter's live list, so the await sees server results arrive: two title rows
        // and one station row, three in all.
        List<?> rows = ((MultiTypeAdapter) list.getAdapter()).getItems();
        PlayTestSupport.await(() -> rows.size() == 3);
        assertEquals("歌单收藏", ((CollectTitleBean) rows.get(0)).getTitle());
        assertEquals(0, ((CollectTitleBean) rows.get(0)).getCount());
        assertEquals("电台收藏", ((CollectTitleBean) rows.get(1)).getTitle());
        assertEquals(1, ((CollectTitleBean) rows.get(1)).getCount());
        assertEquals("中国之声", ((CollectItemBean) rows.get(2)).getTitle());
        View playlists = list.findViewHolderForAdapterPosition(0).itemView;
        // Its count is 0, so the title row shows its tip text.
        assertEquals(View.VISIBLE, playlists.findViewById(R.id.tiptv).getVisibility());
        playlists.findViewById(R.id.tvMore).performClick();
        assertEquals(MusicCollectActivity.class.getName(), Shadows.shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // Each title row's tvMore opens its own collection screen: row 0 for music, row 1 for
        // radio.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvMore).performClick();
        assertEquals(RadioCollectActivity.class.getName(), Shadows.shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

        MusicCollectActivity music = Robolectric.buildActivity(MusicCollectActivity.class).setup().get();
        // A tab ends up holding either items or a ListTipBean, so non-empty marks loading as
        // finished either way.
        PlayTestSupport.await(() -> !tab(music, 0).isEmpty() && !tab(music, 1).isEmpty());
        assertEquals(2, ((ViewPager) music.findViewById(R.id.vp)).getAdapter().getCount()); // 音乐, 歌单
        // 13800000001's collected songs; it has no playlist, so 歌单 shows the "no data" row.
        assertEquals(2, tab(music, 0).size());
        assertEquals("晴天", ((CollectItemBean) tab(music, 0).get(0)).getTitle());
        assertTrue(tab(music, 1).get(0) instanceof ListTipBean);
        MusicUiTestSupport.screenshot(music, "music-collect");
        RadioCollectActivity radio = Robolectric.buildActivity(RadioCollectActivity.class).setup().get();
        PlayTestSupport.await(() -> !tab(radio, 0).isEmpty());
        assertEquals("电台收藏", ((TextView) radio.findViewById(R.id.base_title)).getText().toString());
        assertEquals(1, ((ViewPager) radio.findViewById(R.id.vp)).getAdapter().getCount());
        assertEquals("中国之声", ((CollectItemBean) tab(radio, 0).get(0)).getTitle());
        // Offline, a pull to refresh fails: the refresh ends and the tab shows the "no data" row.
        SmartRefreshLayout refresh = radio.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.refreshLay);
        // The AppServer returned here is stopped to take the app offline. The finally block
        // restarts it on the port of the carassist.server property, so the app's configured
        // address works again even if an assertion fails.
        AppServer server = TestServer.start();
        server.stop();
        try {
            // autoRefresh returns true when it actually starts a refresh.
            assertTrue(refresh.autoRefresh());
            PlayTestSupport.await(() -> !tab(radio, 0).isEmpty());
            assertTrue(tab(radio, 0).get(0) instanceof ListTipBean);
        } finally {
            server.start(URI.create(System.getProperty("carassist.server")).getPort());
        }
        // Back online, the next pull lists the station again.
        assertTrue(refresh.autoRefresh());
        // The tab still holds the no-data row from the offline pull, so the wait is for a
        // CollectItemBean to replace it.
        PlayTestSupport.await(() -> tab(radio, 0).get(0) instanceof CollectItemBean);
        assertEquals("中国之声", ((CollectItemBean) tab(radio, 0).get(0)).getTitle());

        // A new number: CollectAndHistoryActivity opens, and its 电台 tab shows the "no data" row.
        TestServer.signIn("13900000021", "newpass21");
        CollectAndHistoryActivity collect = Robolectric.buildActivity(CollectAndHistoryActivity.class).setup().get();
        assertEquals("0", ((TextView) collect.findViewById(R.id.tvCollectNum)).getText().toString());
        RadioCollectActivity none = Robolectric.buildActivity(RadioCollectActivity.class).setup().get();
        PlayTestSupport.await(() -> !tab(none, 0).isEmpty());
        assertTrue(tab(none, 0).get(0) instanceof ListTipBean);
        // The account is deleted from another phone; the server answers this one with a code other than "1".
        String api = System.getProperty("carassist.server") + "/xiaoyun/api/user/";
        // Requesting this URL makes the server issue a captcha, which is then read back from
        // server.captchas under the account.
        new URL(api + "captcha/13900000021").openStream().close();
        // Deletion needs the account, its password and that captcha; HTTP 200 is expected, while
        // the app later gets a code other than "1".
        assertEquals(200, TestServer.post("user/delete", "{\"account\":\"13900000021\",\"password\":\"newpass21\",\"captcha\":\""
                + server.captchas.get("13900000021") + "\"}"));
        RadioCollectActivity gone = Robolectric.buildActivity(RadioCollectActivity.class).setup().get();
        // The screen still settles on the no-data row for a deleted account.
        PlayTestSupport.await(() -> !tab(gone, 0).isEmpty());
        assertTrue(tab(gone, 0).get(0) instanceof ListTipBean);
    }

    @Test
    public void collectedSongsOfTheSignedInUser() throws Exception {
        PlayTestSupport.setUp(); // signs in 13800000001
        RemoteMusicService2 service = Robolectric.buildService(RemoteMusicService2.class).create().get();
        // A one-element array lets the lambda store the result, since a lambda may only capture
        // effectively final locals.
        JSONObject[] list = new JSONObject[1];
        // The callback is asynchronous, so nothing is read until TestServer.await sees the result.
        service.getItemsMusic("XMLY_MUSIC|album|收藏", 1, 30, result -> list[0] = result);
        TestServer.await(() -> list[0] != null);
        // nCount 2 matches the two collected songs shown in the music tab, with 晴天 first.
        assertEquals(2, list[0].getJSONObject("args").getInt("nCount"));
        assertEquals("晴天", list[0].getJSONObject("args").getJSONArray("vLists").getJSONObject(0).getString("strName"));
    }
}
