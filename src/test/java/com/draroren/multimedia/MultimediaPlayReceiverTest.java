/*
 * Tests voice control of media playback under Robolectric: playback commands, catalogue searches,
 * and song requests played through QQ Music. Each test sets up through PlayTestSupport, binds
 * PlayerProxy to a plain activity, records player events and re-registers parsers by broadcasting
 * INIT. Playback commands reach the player as a Semanteme extra on the MULTIMEDIA.action broadcast
 * (say). Song requests go through ConversationAction, and catalogue searches come as
 * com.hase.voiceSongList broadcasts. Playback is asynchronous, so each step waits with
 * PlayTestSupport.await on a condition before asserting. A TestServer is started once for the
 * class, and PlayTestSupport.tearDown runs after each test.
 */
package com.draroren.multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.service.MultimediaFTPutil;
import com.draroren.ag35.remotekey.multimedia.service.PlayTestSupport;
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager;
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3;
import com.draroren.carassist.bt.voice.Semanteme;
import com.lordaza.voice.ConversationAction;
import com.lordaza.voice.SemantemeParser;
import com.tencent.qqmusic.third.api.contract.IQQMusicApi;

import cn.eltalor.carassist.QQMusicTestSupport;
import cn.eltalor.carassist.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * INIT adds the media parser; "下一首" and "暂停" reach the player through MULTIMEDIA.action;
 * com.hase.voiceSongList plays a catalogue search, and a search with no result plays nothing; a song
 * request goes to QQ Music, and next, previous and pause act on it; one QQ Music doesn't have answers 未找到曲目.
 */
@RunWith(RobolectricTestRunner.class)
public class MultimediaPlayReceiverTest {
    /**
     * Set at the start of each test; say sends its broadcasts through it.
     */
    private Application app;

    /**
     * Static and run once before either test, so both share one started server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        PlayTestSupport.tearDown();
    }

    /**
     * The skill doubles as the request task; the slots are intent and 操作, and dm.nlg is empty.
     * E.g. nlu("音乐", "暂停", "播放控制", "暂停"). Values are pasted in unescaped, so they must hold no
     * double quote or backslash.
     */
    private static JSONObject nlu(String skill, String input, String intent, String operation) throws Exception {
        return new JSONObject("{\"nlu\":{\"skill\":\"" + skill + "\",\"input\":\"" + input + "\","
                + "\"semantics\":{\"request\":{\"task\":\"" + skill + "\",\"slots\":["
                + "{\"name\":\"intent\",\"value\":\"" + intent + "\"},"
                + "{\"name\":\"操作\",\"value\":\"" + operation + "\"}]}}},\"dm\":{\"nlg\":\"\"}}");
    }

    /**
     * Sends the parsed semanteme as the semanteme.result extra, bound to this app's package. It
     * then idles the main looper so the receiver has run before the caller waits or asserts.
     */
    private void say(Semanteme semanteme) {
        app.sendBroadcast(new Intent("com.draroren.carassist.bt.voice.MULTIMEDIA.action")
                .setPackage(app.getPackageName()).putExtra("semanteme.result", semanteme));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void voiceControlsAndSongSearches() throws Exception {
        app = PlayTestSupport.setUp();
        // PlayerProxy is initialised with a bare AppCompatActivity taken through setup().
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PlayerProxy.INSTANCE.init(activity);
        ShadowLooper.idleMainLooper();
        // The returned list keeps growing as the player reports events. The test clears it before
        // a step so that a later contains check only sees events from that step.
        List<Integer> events = PlayTestSupport.recordEvents();

        // Only parser filters are reset here; this test's commands go by broadcast, not through
        // ConversationAction.
        SemantemeParser.INSTANCE.clearParserFilter();
        app.sendBroadcast(new Intent("com.draroren.module.INIT").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        Semanteme next = SemantemeParser.INSTANCE.parse(nlu("音乐", "下一首", "播放控制", "下一首"));
        assertNotNull(next);
        // The parsed 下一首 control carries action 7 and intent 11; 暂停 differs only in intent, 12.
        assertEquals(7, next.getAction());
        assertEquals(11, next.getIntent());
        Semanteme pause = SemantemeParser.INSTANCE.parse(nlu("音乐", "暂停", "播放控制", "暂停"));
        assertEquals(12, pause.getIntent());

        // The album queues three tracks, 晴天 then 夜曲 then one more, as the size check further down
        // confirms.
        List<CommTrackBean> album = PlayTestSupport.albumTracks("1001", "音乐");
        PlayerProxy.INSTANCE.playSongs(album, false);
        // Waits until event 280 is recorded; the track in the service is then 晴天.
        PlayTestSupport.await(() -> events.contains(280));
        assertEquals("晴天", PlayTestSupport.trackInService().getTrackTitle());

        say(next);
        PlayTestSupport.await(() -> "夜曲".equals(PlayTestSupport.trackInService().getTrackTitle()));
        assertEquals("夜曲", PlayTestSupport.trackInService().getTrackTitle());

        // Cleared so that a 259 seen next can only come from this pause.
        events.clear();
        say(pause);
        PlayTestSupport.await(() -> events.contains(259));
        assertTrue("paused: " + events, events.contains(259));

        // A spoken search with no result in the catalogue leaves the queue as it was.
        app.sendBroadcast(new Intent("com.hase.voiceSongList").setPackage(app.getPackageName())
                .putExtra("key_song", "没有这一段").putExtra("key_music_source", "广播"));
        // The condition never holds, so this waits out await's whole limit. It relies on await
        // returning rather than failing, which gives the search time to finish before checking
        // that nothing changed.
        PlayTestSupport.await(() -> false);
        assertEquals(3, XiMaPlayManager.getInstance(app).getCurrentTracks().size());
        assertEquals("夜曲", XiMaPlayManager.currentCommTrackBean.getTrackTitle());

        // A search that finds 相声 queues its tracks and plays the first.
        app.sendBroadcast(new Intent("com.hase.voiceSongList").setPackage(app.getPackageName())
                .putExtra("key_song", "相声").putExtra("key_music_source", "广播"));
        PlayTestSupport.await(() -> "报菜名".equals(PlayTestSupport.trackInService().getTrackTitle()));
        assertEquals("报菜名", PlayTestSupport.trackInService().getTrackTitle());
        // 相声 replaces the queue with its two tracks, 报菜名 first.
        assertEquals(2, XiMaPlayManager.getInstance(app).getCurrentTracks().size());
    }

    @Test
    public void voiceSongRequestPlaysThroughQQMusic() throws Exception {
        app = PlayTestSupport.setUp();
        // The returned API is the one the test later queries with execute for the current song and
        // playback state.
        IQQMusicApi qq = QQMusicTestSupport.install(app);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PlayerProxy.INSTANCE.init(activity);
        ShadowLooper.idleMainLooper();
        List<Integer> events = PlayTestSupport.recordEvents();
        SemantemeParser.INSTANCE.clearParserFilter();
        // Action filters are reset too, since song requests here go through ConversationAction.
        ConversationAction.INSTANCE.clearActionFilter();
        app.sendBroadcast(new Intent("com.draroren.module.INIT").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();

        // "我想听周远的歌": QQ Music is searched for the singer and plays the first song it finds.
        JSONObject request = nlu("天琴音乐", "我想听周远的歌", "播放音乐", "");
        // A singer slot, 歌手名 = 周远, is appended to the request's slot array after the empty intent
        // and 操作 ones.
        request.getJSONObject("nlu").getJSONObject("semantics").getJSONObject("request").getJSONArray("slots")
                .put(new JSONObject().put("name", "歌手名").put("value", "周远"));
        assertTrue(ConversationAction.INSTANCE.action(SemantemeParser.INSTANCE.parse(request)));
        PlayTestSupport.await(() -> events.contains(280));
        assertEquals("城南旧事", XiMaPlayManager.currentCommTrackBean.getTrackTitle());
        // The current track is tagged with source QQ, and the queue holds the two songs found.
        assertEquals("QQ", XiMaPlayManager.currentCommTrackBean.getSource());
        assertEquals(2, XiMaPlayManager.getInstance(app).getCurrentTracks().size());
        assertTrue(qq.execute("getCurrentSong", null).getString("data").contains("城南旧事"));
        // The player screen opens on it.
        PlayTestSupport.await(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MusicPlayerActivity3.class.getName(),
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        say(SemantemeParser.INSTANCE.parse(nlu("音乐", "下一首", "播放控制", "下一首")));
        // Next moves to 夜航 in both the player and QQ Music; previous then returns to 城南旧事.
        PlayTestSupport.await(() -> "夜航".equals(XiMaPlayManager.currentCommTrackBean.getTrackTitle()));
        assertTrue(qq.execute("getCurrentSong", null).getString("data").contains("夜航"));
        say(SemantemeParser.INSTANCE.parse(nlu("音乐", "上一首", "播放控制", "上一首")));
        PlayTestSupport.await(() -> "城南旧事".equals(XiMaPlayManager.currentCommTrackBean.getTrackTitle()));
        assertEquals("城南旧事", XiMaPlayManager.currentCommTrackBean.getTrackTitle());

        events.clear();
        say(SemantemeParser.INSTANCE.parse(nlu("音乐", "暂停", "播放控制", "暂停")));
        PlayTestSupport.await(() -> events.contains(259));
        assertEquals(5, qq.execute("getPlaybackState", null).getInt("data")); // paused
        // After the pause the player reports 0 from getCurrentBeanPlaying.
        assertEquals(0, XiMaPlayManager.getInstance(app).getCurrentBeanPlaying());

        // "我想听没有这首歌": QQ Music finds nothing, and the search answers 未找到曲目.
        JSONObject unknown = nlu("天琴音乐", "我想听没有这首歌", "播放音乐", "");
        unknown.getJSONObject("nlu").getJSONObject("semantics").getJSONObject("request").getJSONArray("slots")
                .put(new JSONObject().put("name", "歌曲名").put("value", "没有这首歌"));
        assertTrue(ConversationAction.INSTANCE.action(SemantemeParser.INSTANCE.parse(unknown)));
        // Matches the exact PlayerProxy log line, with MultimediaFTPutil.noTrack appended after
        // the @.
        BooleanSupplier notFound = () -> ShadowLog.getLogsForTag("PlayerProxy").stream()
                .anyMatch(log -> log.msg.equals("Search-> 未找到曲目 @" + MultimediaFTPutil.noTrack));
        PlayTestSupport.await(notFound);
        // Checked again after the wait, since await can return without its condition holding, as
        // the earlier await on false shows.
        assertTrue(notFound.getAsBoolean());
    }
}
