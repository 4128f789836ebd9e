/*
 * Drives the catalogue screen end to end against the local test server. It signs in, opens
 * MusicListActivity with a "hint" extra, then checks the tag pager, the first filled album list,
 * an album tap and three rounds of search. Each step that waits on answers is followed by
 * settle(), because the screen's worker threads post their results to the main looper, and those
 * results only run while the looper is idled. All steps share one activity, so later searches
 * reuse the search fragment view found after the first.
 */
package com.draroren.ag35.remotekey.multimedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.eltalor.carassist.TestServer;
import cn.eltalor.carassist.brackethome.yun.MusicListActivity;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommAlbumBean;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.bean.ListTipBean;
import com.draroren.ag35.remotekey.multimedia.ui.musiclist.album.AlbumTrackListActivity2;

import me.drakeet.multitype.MultiTypeAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Home → MusicListActivity (yun): one tab per catalogue tag, the tag's albums, a search with and without result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class MusicCatalogueTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @Test
    public void tagsAlbumsAndSearch() throws Exception {
        // Signs in first, because the screen reads the signed-in user's uuid when it loads.
        MusicUiTestSupport.signIn();
        Intent intent = new Intent().putExtra("hint", "音乐");
        MusicListActivity activity = Robolectric.buildActivity(MusicListActivity.class, intent).setup().get();
        MusicUiTestSupport.settle();

        ViewPager vp = activity.findViewById(R.id.vp);
        assertEquals(6, vp.getAdapter().getCount()); // 流行, 民谣, 经典老歌, 精品, 欧美, 新歌
        // filledList walks the decor view for a recyclerMusic that already holds items. Every
        // pager page uses that id, so findViewById could return a page that is still empty.
        RecyclerView albums = MusicUiTestSupport.filledList(activity.getWindow().getDecorView(), R.id.recyclerMusic);
        assertNotNull(albums);
        MultiTypeAdapter adapter = (MultiTypeAdapter) albums.getAdapter();
        assertEquals(2, adapter.getItemCount());
        assertEquals("流行金曲精选", ((CommAlbumBean) adapter.getItems().get(0)).getAlbuTmitle());
        MusicUiTestSupport.screenshot(activity, "catalogue");

        // A tap on an album opens its track list.
        albums.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemMainlay).performClick();
        // Robolectric only records the started intent, so the test stays on this activity for the
        // searches that follow.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumTrackListActivity2.class.getName(), next.getComponent().getClassName());

        // Search: results replace the tags.
        EditText input = activity.findViewById(R.id.etSearchInput);
        input.setText("晴天");
        // Only the editor action is sent, and the text set just above is the query it runs with.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MusicUiTestSupport.settle();
        // Results appear in the fragment tagged MusicSearchListFragment rather than in the pager.
        // Its view is kept and reused by the later searches.
        View searchPage = activity.getSupportFragmentManager().findFragmentByTag("MusicSearchListFragment").getView();
        RecyclerView results = searchPage.findViewById(R.id.recyclerMusic);
        assertNotNull(results);
        Object first = ((MultiTypeAdapter) results.getAdapter()).getItems().get(0);
        assertTrue(first instanceof CommTrackBean);
        assertEquals("晴天", ((CommTrackBean) first).getTrackTitle());
        MusicUiTestSupport.screenshot(activity, "catalogue-search");

        // A search with no result shows the "no data" row.
        input.setText("没有这首歌");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MusicUiTestSupport.settle();
        // The list is looked up again under the same page, in case the new search replaced it.
        results = searchPage.findViewById(R.id.recyclerMusic);
        Object tip = ((MultiTypeAdapter) results.getAdapter()).getItems().get(0);
        // A ListTipBean in first position shows that the earlier 晴天 results were cleared, not kept
        // ahead of the tip row.
        assertTrue(tip instanceof ListTipBean);
        assertEquals(3, ((ListTipBean) tip).getStatus());

        // A search sent before the previous one answers shows its own result.
        input.setText("没有这首歌");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        input.setText("晴天");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Both searches are sent before any settling, so both answers are pending at once. The
        // check passes only if the later query, 晴天, is what ends on screen.
        MusicUiTestSupport.settle();
        results = searchPage.findViewById(R.id.recyclerMusic);
        first = ((MultiTypeAdapter) results.getAdapter()).getItems().get(0);
        assertTrue(first instanceof CommTrackBean);
        assertEquals("晴天", ((CommTrackBean) first).getTrackTitle());
    }
}
