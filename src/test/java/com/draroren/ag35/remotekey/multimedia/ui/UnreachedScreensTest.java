/*
 * Starts music screens directly with Robolectric and checks what they show from the test server,
 * the local database or the QQ Music test support. Each test signs in through MusicUiTestSupport,
 * which sets up playback through PlayTestSupport, and tearDown undoes that after every test.
 * Results are waited for either with settle(), which idles the main looper for a fixed time, or
 * with PlayTestSupport.await on a condition. Each screen is saved as a screenshot once it has been
 * checked. The two QQ tests install QQMusicTestSupport on the signed-in application before any QQ
 * screen is built.
 */
package com.draroren.ag35.remotekey.multimedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.eltalor.carassist.QQMusicTestSupport;
import cn.eltalor.carassist.TestServer;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommAlbumBean;
import com.draroren.ag35.remotekey.multimedia.bean.CommTapBean;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.bean.ListTipBean;
import com.draroren.ag35.remotekey.multimedia.bean.SourceClassicBean;
import com.draroren.ag35.remotekey.multimedia.greendao.db.CommTrackDaoOpe;
import com.draroren.ag35.remotekey.multimedia.service.PlayTestSupport;
import com.draroren.ag35.remotekey.multimedia.ui.localmusic.HistoryMusicActivity;
import com.draroren.ag35.remotekey.multimedia.ui.mediahome.MediaHomeFragment3;
import com.draroren.ag35.remotekey.multimedia.ui.mediahome.qqmusic.main.QQMusicFragment;
import com.draroren.ag35.remotekey.multimedia.ui.musiclist.tap.CertainMusicListActivity;
import com.draroren.ag35.remotekey.multimedia.ui.qqmusiclist.QQMusicListActivity;
import com.draroren.ag35.remotekey.multimedia.ui.test.TestActivity;

import me.drakeet.multitype.MultiTypeAdapter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.function.Supplier;

/** The music screens nothing reaches, started directly. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class UnreachedScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        // Pairs with the PlayTestSupport.setUp that each test reaches through signIn, so the next
        // test starts from a fresh setup.
        PlayTestSupport.tearDown();
    }

    @Test
    public void historyMusicListsTheUsersHistory() throws Exception {
        android.app.Application app = MusicUiTestSupport.signIn();
        // One history row is written before the screen opens, so the list holds at least this
        // track when it loads.
        CommTrackBean bean = new CommTrackBean();
        bean.setId("200301");
        bean.setTrackTitle("南山南");
        bean.setType("音乐");
        bean.setSource("喜马拉雅");
        bean.setUserId(PlayTestSupport.USER);
        // The key joins the user and the track id with "|", giving USER|200301 for this bean.
        bean.setUserandTrackId(PlayTestSupport.USER + "|200301");
        CommTrackDaoOpe.insertData(app, bean);
        HistoryMusicActivity activity = Robolectric.buildActivity(HistoryMusicActivity.class).setup().get();
        MusicUiTestSupport.settle();
        RecyclerView list = activity.findViewById(R.id.recyclerMusic);
        // The expected count comes from the DAO's own query for this user and type 音乐, not a fixed
        // 1. Rows already in the database for that user and type are counted on both sides.
        assertEquals(CommTrackDaoOpe.queryAllByUserIdAndType(app, PlayTestSupport.USER, "音乐").size(), list.getAdapter().getItemCount());
        assertTrue(((MultiTypeAdapter) list.getAdapter()).getItems().get(0) instanceof CommTrackBean);
        MusicUiTestSupport.screenshot(activity, "history-music");
    }

    @Test
    public void certainMusicListShowsTheTagsAlbums() throws Exception {
        MusicUiTestSupport.signIn();
        // The tag bean goes in under "item", and the title checked below is 民谣, the bean's second
        // argument.
        Intent intent = new Intent().putExtra("item", new CommTapBean("2", "民谣", "1", "喜马拉雅"));
        CertainMusicListActivity activity = Robolectric.buildActivity(CertainMusicListActivity.class, intent).setup().get();
        MusicUiTestSupport.settle();
        assertEquals("民谣", ((TextView) activity.findViewById(R.id.base_title)).getText().toString());
        // Only the list's presence is checked here; its items are not waited for.
        assertNotNull(activity.findViewById(R.id.recyclerMusic));
        MusicUiTestSupport.screenshot(activity, "certain-music");
    }

    @Test
    public void qqMusicListsFoldersSongsAndSearches() throws Exception {
        // signIn returns the application, and QQMusicTestSupport is installed on it before the QQ
        // screen is built.
        QQMusicTestSupport.install(MusicUiTestSupport.signIn());
        QQMusicListActivity qq = Robolectric.buildActivity(QQMusicListActivity.class, new Intent().putExtra("hint", "音乐")).setup().get();
        // The tab views are the children of the tl view's first child, so the tabs are counted
        // there.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) qq.findViewById(R.id.tl)).getChildAt(0);
        // await polls until the first tab appears, because the folders arrive after setup.
        PlayTestSupport.await(() -> tabs.getChildCount() > 0);
        // The app's two fixed folders, then QQ Music's top folders.
        assertEquals(6, tabs.getChildCount());
        // Index 3 is the second of QQ Music's four folders, which follow the two fixed ones at 0
        // and 1.
        assertEquals("热歌榜", ((TextView) tabs.getChildAt(3)).getText().toString());
        // The first folder (收藏, 201|1) lists its songs.
        Supplier<Object> firstSong = () -> {
            RecyclerView list = MusicUiTestSupport.filledList(qq.getWindow().getDecorView(), R.id.recyclerMusic);
            return list == null ? null : ((MultiTypeAdapter) list.getAdapter()).getItems().get(0);
        };
        PlayTestSupport.await(() -> firstSong.get() instanceof CommTrackBean);
        assertEquals("海边的风", ((CommTrackBean) firstSong.get()).getTrackTitle());
        MusicUiTestSupport.screenshot(qq, "qqmusic-list");

        // A search lists the singer's songs; one without a match shows the "no data" row.
        EditText input = qq.findViewById(R.id.etSearchInput);
        input.setText("周远");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MusicUiTestSupport.settle();
        // Search results live in the fragment tagged QQMusicSearchListFragment, and its view is
        // reused for the search without a match.
        View page = qq.getSupportFragmentManager().findFragmentByTag("QQMusicSearchListFragment").getView();
        List<?> found = ((MultiTypeAdapter) ((RecyclerView) page.findViewById(R.id.recyclerMusic)).getAdapter()).getItems();
        assertEquals(2, found.size());
        assertEquals("城南旧事", ((CommTrackBean) found.get(0)).getTrackTitle());
        MusicUiTestSupport.screenshot(qq, "qqmusic-search");
        input.setText("没有这首歌");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        MusicUiTestSupport.settle();
        // The list is fetched again from the same page after the second search.
        Object tip = ((MultiTypeAdapter) ((RecyclerView) page.findViewById(R.id.recyclerMusic)).getAdapter()).getItems().get(0);
        assertEquals(3, ((ListTipBean) tip).getStatus());

        // The QQ CertainMusicListActivity lists one folder's songs.
        Intent intent = new Intent().putExtra("item", new CommTapBean("4|10005", "102", "102", "QQ"));
        // Written out in full because the musiclist.tap CertainMusicListActivity is already
        // imported under the short name.
        com.draroren.ag35.remotekey.multimedia.ui.qqmusiclist.CertainMusicListActivity certain = Robolectric.buildActivity(
                com.draroren.ag35.remotekey.multimedia.ui.qqmusiclist.CertainMusicListActivity.class, intent).setup().get();
        // Waits until the list holds exactly four songs.
        PlayTestSupport.await(() -> MusicUiTestSupport.items(certain.getWindow().getDecorView(), R.id.recyclerMusic) == 4);
        assertEquals(4, MusicUiTestSupport.items(certain.getWindow().getDecorView(), R.id.recyclerMusic));
    }

    @Test
    public void qqMusicHomeRowsComeFromQQMusic() throws Exception {
        QQMusicTestSupport.install(MusicUiTestSupport.signIn());
        TestActivity host = Robolectric.buildActivity(TestActivity.class).setup().get();
        QQMusicFragment qq = QQMusicFragment.newInstance("QQ", null, null);
        qq.setUserVisibleHint(true); // as the home pager shows its page
        // commitNow attaches the fragment synchronously, so getView below is not null.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, qq).commitNow();
        View root = qq.getView();
        // Waits only on the hot and recommend rows. The popular and new-song rows are asserted
        // right after, so they must already be filled by then.
        PlayTestSupport.await(() -> MusicUiTestSupport.items(root, R.id.recyclerLege) == 3
                && MusicUiTestSupport.items(root, R.id.recyclerRecommend) == 3);
        assertEquals(3, MusicUiTestSupport.items(root, R.id.recyclerPopular));
        assertEquals(3, MusicUiTestSupport.items(root, R.id.recyclerNewSongs));
        assertEquals(3, MusicUiTestSupport.items(root, R.id.recyclerRecommend));
        // The favourites need QQ Music's sign-in, which fails, so the hot list stands in for them.
        assertEquals(View.GONE, root.findViewById(R.id.llmyfavorite).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.llmyLege).getVisibility());
        assertEquals(3, MusicUiTestSupport.items(root, R.id.recyclerLege));
        MusicUiTestSupport.screenshot(host, "qqmusic-home");
    }

    @Test
    public void mediaHomeRowsShowCatalogueAlbums() throws Exception {
        MusicUiTestSupport.signIn();
        TestActivity host = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertNotNull(host.findViewById(R.id.getShenShi));
        MusicUiTestSupport.screenshot(host, "test");

        MediaHomeFragment3 home = new MediaHomeFragment3();
        // commitNow attaches the fragment at once, so home.getView() below returns its view.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, home).commitNow();
        RecyclerView list = home.getView().findViewById(R.id.recyclerHome);
        // Eight items: three headers, then 2 + 1 + 1 albums, then the radio header.
        PlayTestSupport.await(() -> list.getAdapter().getItemCount() == 8);
        // Three headers, each followed by the tag's free albums (at most three): 精品 2, 欧美 1, 新歌 1;
        // then the radio row's header, with no station played yet.
        List<?> items = ((MultiTypeAdapter) list.getAdapter()).getItems();
        assertEquals(8, items.size());
        // The indices follow from that layout: 0 header, 1 and 2 精品, 3 header, 4 欧美, 5 header, 6
        // 新歌, 7 the radio row.
        assertEquals("精品华语合辑", ((CommAlbumBean) items.get(1)).getAlbuTmitle());
        assertEquals("欧美流行精选", ((CommAlbumBean) items.get(4)).getAlbuTmitle());
        assertEquals("本周新歌速递", ((CommAlbumBean) items.get(6)).getAlbuTmitle());
        // getShourceName and getType both read 电台 on the radio row.
        assertEquals("电台", ((SourceClassicBean) items.get(7)).getShourceName());
        assertEquals("电台", ((SourceClassicBean) items.get(7)).getType());
        MusicUiTestSupport.screenshot(host, "media-home");
    }
}
