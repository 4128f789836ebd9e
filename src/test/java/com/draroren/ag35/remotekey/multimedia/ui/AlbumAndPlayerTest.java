/*
 * Two Robolectric tests drive the album and player screens against the class-wide TestServer and
 * the QQ Music test support. Robolectric records activity starts instead of launching them, so
 * each test reads the recorded intent and builds the next screen itself from that intent. The
 * first test opens album 1001, taps its first track, then checks the player, its queue sheet, and
 * an album screen started with no album. The second test starts a QQ chart song, drags the seek
 * bar and presses collect. After each test, PlayTestSupport.tearDown stops the XiMaPlayManager
 * singleton's playback.
 */
package com.draroren.ag35.remotekey.multimedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.eltalor.carassist.QQMusicTestSupport;
import cn.eltalor.carassist.TestServer;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommAlbumBean;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.service.MultimediaFTPutil;
import com.draroren.ag35.remotekey.multimedia.service.PlayTestSupport;
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager;
import com.draroren.ag35.remotekey.multimedia.ui.musiclist.album.AlbumTrackListActivity2;
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.HistoryFragment;
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3;
import com.draroren.ag35.remotekey.multimedia.utils.CarSong2CommTrack;
import com.google.gson.JsonParser;
import com.tencent.qqmusic.third.api.contract.IQQMusicApi;

import me.drakeet.multitype.MultiTypeAdapter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An album's tracks (AlbumTrackListActivity2), a tap plays the album in MusicPlayerActivity3;
 * a QQ song's player follows a seek; its collect button needs QQ Music's sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AlbumAndPlayerTest {

    /**
     * Started once for the class; both tests sign in against this server and read the album's
     * tracks from it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /**
     * Neither test calls PlayTestSupport.setUp, so its service field stays null and tearDown only
     * destroys the player and idles the looper.
     */
    @After
    public void tearDown() {
        PlayTestSupport.tearDown();
    }

    /**
     * The id must match an album the server holds: the test expects exactly three tracks for it,
     * with 晴天 first.
     */
    private static CommAlbumBean album() {
        CommAlbumBean album = new CommAlbumBean();
        album.setId("1001");
        album.setType("音乐");
        album.setAlbumTitle("流行金曲精选");
        album.setSource("喜马拉雅");
        album.setPlayCount("123.45");
        return album;
    }

    @Test
    public void albumTracksThenPlayer() throws Exception {
        MusicUiTestSupport.signIn();
        // setup() runs create, start and resume with the album passed as the "item" extra; the
        // track list loads afterwards, which is why settle follows.
        AlbumTrackListActivity2 activity = Robolectric.buildActivity(AlbumTrackListActivity2.class,
                new Intent().putExtra("item", album())).setup().get();
        MusicUiTestSupport.settle();
        MusicUiTestSupport.screenshot(activity, "album");

        // getItems is the adapter's backing list, so the count of 3 checks loaded data rather than
        // laid-out rows.
        RecyclerView tracks = MusicUiTestSupport.filledList(activity.findViewById(R.id.fragmentLay), R.id.recyclerMusic);
        assertNotNull(tracks);
        List<?> items = ((MultiTypeAdapter) tracks.getAdapter()).getItems();
        assertEquals(3, items.size());
        assertEquals("晴天", ((CommTrackBean) items.get(0)).getTrackTitle());

        // Tapping the first track hands the album to the player and opens the player screen.
        tracks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemMainlay).performClick();
        MusicUiTestSupport.settle();
        // getNextStartedActivity consumes the recorded intent, so the player is built from this
        // same object below.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayerActivity3.class.getName(), next.getComponent().getClassName());
        // The tap hands the whole album, all three tracks, to the singleton manager, not only the
        // tapped one.
        XiMaPlayManager manager = XiMaPlayManager.getInstance(activity.getApplicationContext());
        assertEquals(3, manager.getCurrentTracks().size());

        MusicPlayerActivity3 player = Robolectric.buildActivity(MusicPlayerActivity3.class, next).setup().get();
        MusicUiTestSupport.settle();
        assertEquals("晴天", ((TextView) player.findViewById(R.id.base_title)).getText().toString().trim());
        MusicUiTestSupport.screenshot(player, "player");

        // The queue sheet lists the album's tracks.
        player.findViewById(R.id.ivCurrenList).performClick();
        MusicUiTestSupport.settle();
        HistoryFragment sheet = (HistoryFragment) player.getSupportFragmentManager().findFragmentByTag("HistoryFragment");
        assertNotNull(sheet);
        assertTrue(MusicUiTestSupport.items(sheet.getView(), R.id.recyclerMusic) >= 1);

        // Started with no album in the intent, the screen opens with no track list.
        AlbumTrackListActivity2 none = Robolectric.buildActivity(AlbumTrackListActivity2.class, new Intent()).setup().get();
        assertTrue(none.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void qqSongSeeksAndCollectWaitsForQQMusicSignIn() throws Exception {
        Application app = MusicUiTestSupport.signIn();
        // The chart comes through the same API QQ Music exposes: getSongList with a folderId
        // returns a JSON array under "data", which is converted to CommTrackBeans.
        IQQMusicApi qq = QQMusicTestSupport.install(app);
        Bundle folder = new Bundle();
        folder.putString("folderId", "427|10005");
        List<CommTrackBean> chart = CarSong2CommTrack.getCommTrackBeanFromQQJsonArray(
                JsonParser.parseString(qq.execute("getSongList", folder).getString("data")).getAsJsonArray());
        new MultimediaFTPutil(app).playMusic(chart.get(0), chart, "427/10005", true);
        // The start is made from the application context, so it is recorded on the application's
        // shadow; peek leaves it there for the getNextStartedActivity call that follows.
        PlayTestSupport.await(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        MusicPlayerActivity3 player = Robolectric.buildActivity(MusicPlayerActivity3.class, next).setup().get();
        MusicUiTestSupport.settle();
        assertEquals("新的一天", ((TextView) player.findViewById(R.id.base_title)).getText().toString().trim());

        // Dragging the bar to 3/4 of the song's 3:24 seeks QQ Music, and the player shows the new time.
        SeekBar bar = player.findViewById(R.id.seekbar);
        // Robolectric delivers no real touch drags, so the listener is called directly in drag
        // order: start, set progress, stop.
        SeekBar.OnSeekBarChangeListener drag = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax() * 3 / 4);
        drag.onStopTrackingTouch(bar);
        TextView time = player.findViewById(R.id.tvCurrentPlayTime);
        // 3/4 of 3:24 (204 s) is 153 s, shown as 02:33; the check uses only the prefix "02:3" to
        // allow for rounding. The new time reaches the view asynchronously, hence the await.
        PlayTestSupport.await(() -> time.getText().toString().startsWith("02:3"));
        assertTrue(time.getText().toString(), time.getText().toString().startsWith("02:3"));

        ImageView collect = player.findViewById(R.id.ivCollect);
        assertEquals(View.VISIBLE, collect.getVisibility());

        // Collecting a QQ song asks QQ Music's sign-in first; it fails, so the song stays unmarked.
        collect.performClick();
        MusicUiTestSupport.settle();
        // isFavouriteMid takes a list of song ids and answers with one boolean per id, so index 0
        // is the chosen song.
        Bundle mids = new Bundle();
        mids.putStringArrayList("midList", new ArrayList<>(Arrays.asList(chart.get(0).getId())));
        assertFalse(qq.execute("isFavouriteMid", mids).getBooleanArray("data")[0]);
        // getCreatedFromResId proves the icon is still the unmarked multimedia_collect drawable.
        assertEquals(R.drawable.multimedia_collect, Shadows.shadowOf(collect.getDrawable()).getCreatedFromResId());
    }
}
