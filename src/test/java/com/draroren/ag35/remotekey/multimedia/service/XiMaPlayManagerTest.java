package com.draroren.ag35.remotekey.multimedia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.greendao.db.CommTrackDaoOpe;
import com.draroren.ag35.remotekey.multimedia.utils.CarSong2CommTrack;
import com.google.gson.JsonParser;
import com.tencent.qqmusic.third.api.contract.IQQMusicApi;

import cn.eltalor.carassist.QQMusicTestSupport;
import cn.eltalor.carassist.TestServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * A catalogue album plays through XiMaPlayManager and ExoplalyerService; the start is
 * published (280) and kept in the history table; at the end (271) the next track plays, once.
 * QQ songs play in QQ Music (QQMusicManager), where seek and stop act.
 */
@RunWith(RobolectricTestRunner.class)
public class XiMaPlayManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        PlayTestSupport.tearDown();
    }

    @Test
    public void catalogueAlbumPlaysAdvancesAndIsKeptInHistory() throws Exception {
        Application app = PlayTestSupport.setUp();
        XiMaPlayManager player = XiMaPlayManager.getInstance(app);
        ShadowLooper.idleMainLooper();
        List<Integer> events = PlayTestSupport.recordEvents();

        List<CommTrackBean> album = PlayTestSupport.albumTracks("1001", "音乐");
        assertEquals(3, album.size());
        player.setCurrentTracks(album, album.get(0), "音乐", "喜马拉雅", "1001");
        PlayTestSupport.await(() -> events.contains(280));

        assertTrue("started: " + events, events.contains(280));
        assertEquals("晴天", PlayTestSupport.trackInService().getTrackTitle());
        assertEquals(1, player.getCurrentBeanPlaying());
        List<CommTrackBean> history = CommTrackDaoOpe.queryAllByUserIdAndType(app, PlayTestSupport.USER, "音乐");
        CommTrackBean row = null;
        for (CommTrackBean h : history) {
            if ((PlayTestSupport.USER + "|200101").equals(h.getUserandTrackId())) {
                row = h;
            }
        }
        assertEquals("晴天", row.getTrackTitle());
        assertEquals("喜马拉雅", row.getSource());
        assertTrue(row.getLastPlayTime() > 0);

        // The two-second track ends; the next one of the album follows (not the one after it).
        PlayTestSupport.await(() -> events.contains(271));
        assertTrue("finished: " + events, events.contains(271));
        PlayTestSupport.await(() -> "夜曲".equals(XiMaPlayManager.currentCommTrackBean.getTrackTitle()));
        assertEquals("夜曲", PlayTestSupport.trackInService().getTrackTitle());
        assertEquals("夜曲", XiMaPlayManager.currentCommTrackBean.getTrackTitle());

        // Pause is reported back as 259.
        player.actionPause();
        PlayTestSupport.await(() -> events.contains(259));
        assertTrue("paused: " + events, events.contains(259));
        assertEquals(0, player.getCurrentBeanPlaying());
    }

    @Test
    public void qqSongsPlaySeekAndStopInQQMusic() throws Exception {
        Application app = PlayTestSupport.setUp();
        IQQMusicApi qq = QQMusicTestSupport.install(app);
        XiMaPlayManager.getInstance(app);
        ShadowLooper.idleMainLooper();
        List<Integer> events = PlayTestSupport.recordEvents();

        // A QQ Music chart (4|10005), as QQ Music lists it; its second song is chosen.
        Bundle folder = new Bundle();
        folder.putString("folderId", "4|10005");
        List<CommTrackBean> chart = CarSong2CommTrack.getCommTrackBeanFromQQJsonArray(
                JsonParser.parseString(qq.execute("getSongList", folder).getString("data")).getAsJsonArray());
        new MultimediaFTPutil(app).playMusic(chart.get(1), chart, "4/10005", false);
        PlayTestSupport.await(() -> events.contains(280));
        assertEquals("星河入梦", XiMaPlayManager.currentCommTrackBean.getTrackTitle());
        assertEquals(1, XiMaPlayManager.getInstance(app).getCurrentBeanPlaying());
        assertEquals(4, qq.execute("getPlaybackState", null).getInt("data")); // playing

        // The seek bar at its middle moves QQ Music's position to the song's middle (256 s).
        XiMaPlayManager.getInstance(app).actionSeekbarPlay("0.5");
        assertEquals(128000, qq.execute("getCurrTime", null).getLong("data"), 1000);

        events.clear();
        XiMaPlayManager.getInstance(app).actionStop(0);
        PlayTestSupport.await(() -> events.contains(259));
        assertEquals(6, qq.execute("getPlaybackState", null).getInt("data")); // stopped
        assertEquals(0, qq.execute("getCurrTime", null).getLong("data"));
    }
}
