package cn.eltalor.carassist.brackethome.yun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.eltalor.carassist.TestServer;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.service.PlayTestSupport;
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3;
import com.draroren.multimedia.PlayerProxy;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The home screen's mini player shows the playing track, pauses it and opens the player. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The server must be running before any activity is built, because TestServer hands its
        // URL to the app through the "carassist.server" system setting.
        TestServer.start();
    }

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, so player state from PlayTestSupport.setUp
        // does not carry into the next test.
        PlayTestSupport.tearDown();
    }

    @Test
    public void miniPlayerFollowsThePlayerAndOpensIt() throws Exception {
        PlayTestSupport.setUp();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // PlayerProxy gets the host activity before the fragment is added. Idling the main looper
        // then runs anything the init queued on the main thread.
        PlayerProxy.INSTANCE.init(activity);
        ShadowLooper.idleMainLooper();
        MusicPlayFragment fragment = new MusicPlayFragment();
        // commitNow attaches the fragment synchronously, so requireView below already returns its
        // view.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        View view = fragment.requireView();

        // Nothing plays yet: the controls are hidden.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.iv_music_play_pause).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.iv_music_next).getVisibility());

        // Recording starts before playSongs, so no event emitted while playback starts is missed.
        List<Integer> events = PlayTestSupport.recordEvents();
        List<CommTrackBean> album = PlayTestSupport.albumTracks("1001", "音乐");
        PlayerProxy.INSTANCE.playSongs(album, false);
        // Blocks until event code 280 has been recorded. The title, singer, time and control views
        // are read only after that.
        PlayTestSupport.await(() -> events.contains(280));

        assertEquals("晴天", ((TextView) view.findViewById(R.id.tv_music_title)).getText().toString());
        assertEquals("音乐小编", ((TextView) view.findViewById(R.id.tv_music_singer)).getText().toString());
        // The served file lasts two seconds; the duration is in seconds.
        assertEquals("00:02", ((TextView) view.findViewById(R.id.tv_music_total_time)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_music_play_pause).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_music_next).getVisibility());
        assertTrue(PlayerProxy.INSTANCE.getPlaying());

        // The pause tap is judged by event 259 rather than by getPlaying. The assertion message
        // carries the whole event list, so a failure shows which codes did arrive.
        view.findViewById(R.id.iv_music_play_pause).performClick();
        PlayTestSupport.await(() -> events.contains(259));
        assertTrue("paused: " + events, events.contains(259));

        view.findViewById(R.id.iv_music_cover).performClick();
        // getNextStartedActivity returns the intent the cover tap produced. If the tap starts
        // nothing it returns null, and the next line fails with a NullPointerException instead of
        // an assertion.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayerActivity3.class.getName(), started.getComponent().getClassName());
        // The "item" extra carries the track the fragment displays, so its title matches the one
        // asserted on screen above.
        assertEquals("晴天", ((CommTrackBean) started.getParcelableExtra("item")).getTrackTitle());
    }
}
