/*
 * Fetches the tags of one category and turns each tag into a tab backed by a playlist fragment.
 * The hint argument picks the category id. initView sets up a retry dialog and starts the first
 * load. A successful response refills testlist and derives the fragments and tab titles from it
 * for the sliding tab layout. A mLoading flag keeps requests from overlapping, and an error shows
 * the dialog only while the fragment is resumed.
 */
package com.draroren.ag35.remotekey.multimedia.ui.musiclist.tap;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseFragment;
import com.draroren.ag35.remotekey.multimedia.bean.CommTapBean;
import com.draroren.ag35.remotekey.multimedia.ui.dialog.SureAndCannelDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.MultiTypeAdapter;

public class MusicListFragment2 extends BaseFragment {

    private static final String ARG_hint = "hint";

    /**
     * Filled from the hint argument in initView; loadData compares it against two fixed names to
     * choose the category id.
     */
    private String mParam1;

    /**
     * True while a tag request is in flight; both the success and the error callback clear it, so
     * a later load can run.
     */
    private boolean mLoading = false;
    SlidingTabLayout tl;
    ViewPager vp;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    MyPagerAdapter mAdapter;
    private SureAndCannelDialog mDialog;
    private MultiTypeAdapter adapter;

    /**
     * Tags from the latest successful response, cleared and rebuilt each time; MyPagerAdapter
     * reads its titles from it by position.
     */
    List<CommTapBean> testlist = new ArrayList<>();

    public MusicListFragment2() {
        // Required empty public constructor
    }


    public static MusicListFragment2 newInstance(String param1) {
        MusicListFragment2 fragment = new MusicListFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_hint, param1);
        fragment.setArguments(args);
        return fragment;
    }

    static {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            // These creators are set once, when the class loads, and apply to refresh layouts
            // created anywhere afterwards: headers get a transparent background with the selected
            // colour and hide the last-refresh time.
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(android.R.color.transparent, R.color.base_colorSelected);
                return new ClassicsHeader(context).setEnableLastTime(false);
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {

        tl = (SlidingTabLayout) view.findViewById(R.id.tl);
        vp = (ViewPager) view.findViewById(R.id.vp);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_hint);//加载类型
        }

        mDialog = new SureAndCannelDialog(mActivity);
        // Confirm retries the request before dismissing; cancel dismisses and closes the whole
        // host activity, not only this fragment.
        mDialog.setCallBackListen(new SureAndCannelDialog.OnCallResult() {
            @Override
            public void onCancel() {
                mDialog.dismiss();
                mActivity.finish();
            }

            @Override
            public void onSure() {
                loadData();
                mDialog.dismiss();
            }
        });
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.multimedia_frag_music_list;
    }


    private void loadData() {

        if (mLoading) {
            return;
        }
        mLoading = true;
        Map<String, String> param = new HashMap<>();
        // A hint other than the two known names adds no category_id, so the request carries only
        // type, and each bean then gets null from param.get("category_id").
        if (mParam1.equals("音乐")) {
            param.put("category_id", "2");
        } else if (mParam1.equals("广播")) {
            param.put("category_id", "12");
        }
        param.put("type", "0");
        //请求
        CommonRequest.getTags(param, new IDataCallBack<TagList>() {
            @Override
            public void onSuccess(TagList tagList) {

                // The response is used only if its list is non-empty and the fragment is still
                // attached; a null or empty response just clears mLoading and leaves the tabs as
                // they were.
                if (tagList != null && tagList.getTagList() != null && tagList.getTagList().size() != 0
                        && mActivity != null && isAdded()) {
                    testlist.clear();
                    for (int i = 0; i < tagList.getTagList().size(); i++) {
                        // Each tag becomes a bean with the request's category id, the tag name, a
                        // fixed "1" and the source string resource.
                        testlist.add(new CommTapBean(param.get("category_id"), tagList.getTagList().get(i).getTagName(), "1", mActivity.getString(R.string.multimedia_constant_ximalaya)));

                    }
                    List<String> tabNameList = new ArrayList<>();
                    for (CommTapBean bean : testlist) {
                        mFragments.add(MusicPlayListFragment.newInstance(bean.getTagName(), bean.getCategoryId()));
                        tabNameList.add(bean.getTagName());
                    }

                    // Titles and fragments go in as parallel lists, with index i of each taken
                    // from the i-th tag.
                    tl.setViewPager(vp, tabNameList.toArray(new String[tabNameList.size()]), mActivity, mFragments);
                }

                mLoading = false;


            }

            @Override
            public void onError(int i, String s) {

                mLoading = false;
                // Errors that arrive while the fragment is not resumed clear the flag but show no
                // dialog, so no retry is offered.
                if (mDialog != null && (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED)) {
                    mDialog.show();
                    mDialog.setTvMsg(s);
                }
            }
        });
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return testlist.get(position).getTagName();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

}
