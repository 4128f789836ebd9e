package com.draroren.ag35.remotekey.multimedia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.greendao.db.CommTrackDaoOpe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * J37: a catalogue album plays through XiMaPlayManager and ExoplalyerService; the start is
 * published (280) and kept in the history table; at the end (271) the next track plays, once.
 */
@RunWith(RobolectricTestRunner.class)
public class XiMaPlayManagerTest {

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
}
