package com.draroren.ag35.remotekey.multimedia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.bean.CommTapBean;
import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.greendao.db.CommTrackDaoOpe;
import com.draroren.ag35.remotekey.multimedia.ui.localmusic.HistoryMusicActivity;
import com.draroren.ag35.remotekey.multimedia.ui.mediahome.MediaHomeFragment3;
import com.draroren.ag35.remotekey.multimedia.ui.musiclist.tap.CertainMusicListActivity;
import com.draroren.ag35.remotekey.multimedia.ui.qqmusiclist.QQMusicListActivity;
import com.draroren.ag35.remotekey.multimedia.ui.test.TestActivity;

import me.drakeet.multitype.MultiTypeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J40: the music screens nothing reaches, started directly. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class UnreachedScreensTest {

    @Test
    public void historyMusicListsTheUsersHistory() throws Exception {
        android.app.Application app = MusicUiTestSupport.signIn();
        CommTrackBean bean = new CommTrackBean();
        bean.setId("200301");
        bean.setTrackTitle("南山南");
        bean.setType("音乐");
        bean.setSource("喜马拉雅");
        bean.setUserId("u1");
        bean.setUserandTrackId("u1|200301");
        CommTrackDaoOpe.insertData(app, bean);
        HistoryMusicActivity activity = Robolectric.buildActivity(HistoryMusicActivity.class).setup().get();
        MusicUiTestSupport.settle();
        RecyclerView list = activity.findViewById(R.id.recyclerMusic);
        assertEquals(CommTrackDaoOpe.queryAllByUserIdAndType(app, "u1", "音乐").size(), list.getAdapter().getItemCount());
        assertTrue(((MultiTypeAdapter) list.getAdapter()).getItems().get(0) instanceof CommTrackBean);
        MusicUiTestSupport.screenshot(activity, "J40-history-music");
    }

    @Test
    public void certainMusicListShowsTheTagsAlbums() throws Exception {
        MusicUiTestSupport.signIn();
        Intent intent = new Intent().putExtra("item", new CommTapBean("2", "民谣", "1", "喜马拉雅"));
        CertainMusicListActivity activity = Robolectric.buildActivity(CertainMusicListActivity.class, intent).setup().get();
        MusicUiTestSupport.settle();
        assertEquals("民谣", ((TextView) activity.findViewById(R.id.base_title)).getText().toString());
        assertNotNull(activity.findViewById(R.id.recyclerMusic));
        MusicUiTestSupport.screenshot(activity, "J40-certain-music");
    }

    @Test
    public void qqScreensStart() throws Exception {
        MusicUiTestSupport.signIn();
        QQMusicListActivity qq = Robolectric.buildActivity(QQMusicListActivity.class, new Intent().putExtra("hint", "QQ音乐")).setup().get();
        MusicUiTestSupport.settle();
        assertNotNull(qq.findViewById(R.id.tl));
        MusicUiTestSupport.screenshot(qq, "J40-qqmusic-list");

        Intent intent = new Intent().putExtra("item", new CommTapBean("201|1", "101", "101", "QQ"));
        com.draroren.ag35.remotekey.multimedia.ui.qqmusiclist.CertainMusicListActivity certain = Robolectric.buildActivity(
                com.draroren.ag35.remotekey.multimedia.ui.qqmusiclist.CertainMusicListActivity.class, intent).setup().get();
        MusicUiTestSupport.settle();
        assertEquals("101", ((TextView) certain.findViewById(R.id.base_title)).getText().toString());
    }

    @Test
    public void mediaHomeAndTestScreen() throws Exception {
        MusicUiTestSupport.signIn();
        TestActivity host = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertNotNull(host.findViewById(R.id.getShenShi));
        MusicUiTestSupport.screenshot(host, "J40-test");

        MediaHomeFragment3 home = new MediaHomeFragment3();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, home).commitNow();
        MusicUiTestSupport.settle();
        RecyclerView list = home.getView().findViewById(R.id.recyclerHome);
        assertNotNull(list.getAdapter());
        MusicUiTestSupport.screenshot(host, "J40-media-home");
    }
}
