/*
 * Shows the user's play history as tabs, one for music and one for radio. testValueSet builds two
 * CommTapBean tags from string resources and creates a PlayMusicHistoryFragment for each tag it
 * recognises. It then hands the tab titles and fragments to SlidingTabLayout, which binds them to
 * the ViewPager. The static block installs SmartRefreshLayout's default header and footer when the
 * class loads, so the refresh layouts inside the fragments pick them up unless they set their own.
 * The back button finishes the activity.
 */
package com.draroren.ag35.remotekey.multimedia.ui.myhistory;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseActivityWithFragment;
import com.draroren.ag35.remotekey.multimedia.bean.CommTapBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

public class MyPlayHistory extends BaseActivityWithFragment implements View.OnClickListener {

    TextView baseTitle;
    SlidingTabLayout tl;
    ViewPager vp;

    /**
     * Tags that define the tabs; their order sets the tab order (music first, then radio).
     */
    List<CommTapBean> testlist = new ArrayList<>();
    /**
     * Pages for the ViewPager, added in the same order as the tab titles.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    static {
        //设置全局默认配置（优先级最低，会被其他设置覆盖）
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                //全局设置主题颜色
                layout.setPrimaryColorsId(android.R.color.transparent, R.color.base_colorSelected);
                // Hides the last-refresh time line in the classic header.
                return new ClassicsHeader(context).setEnableLastTime(false);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                // Classic footer with its arrow and progress drawables sized to 20.
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multimedia_myplay_history_list);
        // Handled in onClick, which finishes this screen.
        findViewById(R.id.base_back).setOnClickListener(this);
        baseTitle = findViewById(R.id.base_title);
        tl = findViewById(R.id.tl);
        vp = findViewById(R.id.vp);
        baseTitle.setText(R.string.multimedia_myplayhistory_title);
        // Must run after tl and vp are found, since it binds the tabs to the pager.
        testValueSet();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_back) {
            finish();
        }
    }


    public void testValueSet() {
        //测试数据源
        testlist.add(new CommTapBean("2", this.getString(R.string.multimedia_constant_musicType), "1", this.getString(R.string.multimedia_constant_ximalaya)));
        // The radio tag shares the music tag's third and fourth values; only the first two differ.
        testlist.add(new CommTapBean("17", this.getString(R.string.multimedia_constant_RadioType), "1", this.getString(R.string.multimedia_constant_ximalaya)));

        // Tab titles; they must line up index by index with mFragments, which holds here because
        // each test tag matches one branch below.
        List<String> ltable = new ArrayList<String>();
        for (CommTapBean x : testlist) {
            ltable.add(x.getTagName());
            if (x.getTagName().equals(this.getString(R.string.multimedia_constant_RadioType))) {
                // The tag name becomes the fragment's category argument and, through it, the type
                // used to query history. For example, the radio tag queries records whose type
                // equals the radio type string.
                PlayMusicHistoryFragment playCtrFragment = PlayMusicHistoryFragment.newInstance(x.getSource(), x.getTagName());
                mFragments.add(playCtrFragment);
            } else if (x.getTagName().equals(this.getString(R.string.multimedia_constant_musicType))) {
                PlayMusicHistoryFragment playCtrFragment2 = PlayMusicHistoryFragment.newInstance(x.getSource(), x.getTagName());
                mFragments.add(playCtrFragment2);
            }
        }
        // Titles and fragments go in together; the activity is passed so the tab layout can manage
        // the fragments.
        tl.setViewPager(vp, ltable.toArray(new String[ltable.size()]), this, mFragments);
    }

}
