package com.draroren.ag35.remotekey.multimedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommAlbumBean;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager;
import com.draroren.ag35.remotekey.multimedia.ui.musiclist.album.AlbumTrackListActivity2;
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.HistoryFragment;
import com.draroren.ag35.remotekey.multimedia.ui.musicplayer.MusicPlayerActivity3;

import me.drakeet.multitype.MultiTypeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** J34 + J35: an album's tracks (AlbumTrackListActivity2), a tap plays the album in MusicPlayerActivity3. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AlbumAndPlayerTest {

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
        AlbumTrackListActivity2 activity = Robolectric.buildActivity(AlbumTrackListActivity2.class,
                new Intent().putExtra("item", album())).setup().get();
        MusicUiTestSupport.settle();
        MusicUiTestSupport.screenshot(activity, "J34-album");

        RecyclerView tracks = MusicUiTestSupport.filledList(activity.findViewById(R.id.fragmentLay), R.id.recyclerMusic);
        assertNotNull(tracks);
        List<?> items = ((MultiTypeAdapter) tracks.getAdapter()).getItems();
        assertEquals(3, items.size());
        assertEquals("晴天", ((CommTrackBean) items.get(0)).getTrackTitle());

        // Tapping the first track hands the album to the player and opens the player screen.
        tracks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemMainlay).performClick();
        MusicUiTestSupport.settle();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayerActivity3.class.getName(), next.getComponent().getClassName());
        XiMaPlayManager manager = XiMaPlayManager.getInstance(activity.getApplicationContext());
        assertEquals(3, manager.getCurrentTracks().size());

        MusicPlayerActivity3 player = Robolectric.buildActivity(MusicPlayerActivity3.class, next).setup().get();
        MusicUiTestSupport.settle();
        assertEquals("晴天", ((TextView) player.findViewById(R.id.base_title)).getText().toString().trim());
        MusicUiTestSupport.screenshot(player, "J35-player");

        // The queue sheet lists the album's tracks.
        player.findViewById(R.id.ivCurrenList).performClick();
        MusicUiTestSupport.settle();
        HistoryFragment sheet = (HistoryFragment) player.getSupportFragmentManager().findFragmentByTag("HistoryFragment");
        assertNotNull(sheet);
        assertTrue(MusicUiTestSupport.items(sheet.getView(), R.id.recyclerMusic) >= 1);
    }
}
