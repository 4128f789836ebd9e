/*
 * Builds the tabbed category screen for QQ Music. On first view it asks QQMusicManager, through
 * XiMaPlayManager, for the folder list and turns each returned JSON entry into a CommTapBean in
 * testlist. It then creates one QQMusicPlayListFragment per entry and hands the titles and
 * fragments to the SlidingTabLayout together with the ViewPager. Only an argument equal to "音乐"
 * starts this fetch, and mLoading keeps requests from initView and the retry dialog from
 * overlapping. On failure a confirm dialog either retries the load or closes the hosting activity.
 */
package com.draroren.ag35.remotekey.multimedia.ui.qqmusiclist;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseFragment;
import com.draroren.ag35.remotekey.multimedia.bean.CommTapBean;
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager;
import com.draroren.ag35.remotekey.multimedia.ui.dialog.SureAndCannelDialog;
import com.draroren.ag35.remotekey.qq.QQMusicManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class QQMusicListFragment2 extends BaseFragment {

    @BindView(R.id.tl)
    SlidingTabLayout tl;
    @BindView(R.id.vp)
    ViewPager vp;
    /**
     * Category beans in tab order; the fragment at index i in mFragments is built from the bean at
     * index i here.
     */
    List<CommTapBean> testlist = new ArrayList<>();
    private static final String ARG_hint = "hint";
    private String mParam1;
    private MultiTypeAdapter adapter;
    private SureAndCannelDialog mDialog;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Set by loadData and cleared only inside the folder-list callback, so a second call while a
     * request is pending returns at once.
     */
    private boolean mLoading = false;

    static {//静态代码块可以有多个，位置可以随便放，它不在某个方法体中，在类中独立
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            // Registers process-wide default header and footer creators for every
            // SmartRefreshLayout; QQMusicPlayListFragment registers identical creators, so the
            // result does not depend on which class loads first.
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(android.R.color.transparent, R.color.base_colorSelected);//全局设置主题颜色
                return new ClassicsHeader(context).setEnableLastTime(false);//指定为经典Header
            }
        });
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    public QQMusicListFragment2() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment QQMusicListFragment2.
     */
    public static QQMusicListFragment2 newInstance(String param1) {
        // The label travels in the arguments Bundle under "hint", which Android keeps across
        // fragment re-creation; initView reads it back into mParam1.
        QQMusicListFragment2 fragment = new QQMusicListFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_hint, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Without arguments mParam1 stays null and the equals call in loadData would throw, so the
        // fragment needs the Bundle that newInstance sets.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_hint);
        }
        mDialog = new SureAndCannelDialog(mActivity);
        // Sure repeats the same fetch, which works because the failure branch has already cleared
        // mLoading; cancel dismisses the dialog and finishes the hosting activity.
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

        // The request starts before the tab colours are set, but the tabs themselves are only
        // filled later, from the callback.
        loadData();
        tl.setIndicatorColor(Color.parseColor("#31C27D"));
        tl.setTextSelectColor(Color.parseColor("#31C27D"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.multimedia_frag_music_list;
    }

    private void loadData() {
        if (mLoading) return;
        mLoading = true;
        // Only the "音乐" label issues a request; any other label, including "广播", sends nothing and
        // leaves mLoading set.
        if (mParam1.equals("音乐")) {

            getCommTapBeanFromJsonArrayWeb();
        } else if (mParam1.equals("广播")) {
        }
    }

    /**
     * Parses the embedded alumblist1 JSON and appends one CommTapBean per entry: id becomes the
     * category id, mainTitle the tab name, type (read as a string) the calc dimension, and source
     * is always "QQ". With the two entries in alumblist1 this adds two tabs.
     */
    public void getCommTapBeanFromJsonArray() {
        List<CommTapBean> tempData = new ArrayList<>();
        JsonParser parser = new JsonParser();  //创建JSON解析器
        JsonArray jsonArray = parser.parse(alumblist1).getAsJsonArray();  //得到为json的数组
        int size = jsonArray.size();
        for (int i = 0; i < size; i++) {
            JsonObject o1 = jsonArray.get(i).getAsJsonObject();
            CommTapBean imusicall = new CommTapBean();
            imusicall.setSource("QQ");
            imusicall.setCategoryId(o1.get("id").getAsString());
            imusicall.setTagName(o1.get("mainTitle").getAsString());
            imusicall.setCalcDimension(o1.get("type").getAsString());
            tempData.add(imusicall);
        }
        // Appends rather than replaces, so each call adds the same entries again.
        testlist.addAll(tempData);
    }

    /**
     * JSON array read only by getCommTapBeanFromJsonArray; every entry must carry id, mainTitle
     * and type, or the get(...) lookups return null and the conversion throws.
     */
    String alumblist1 = "[{\"id\": \"201|1\",\"isSongFolder\": true,\"mainTitle\": \"收藏\",\"picUrl\": \"\",\"subTitle\": \"\",\"type\": 101},{\"id\": \"7277724029|10014\",\"isSongFolder\": true,\"mainTitle\": \"今日私享\",\"type\": 103}]";

    /**
     * Requests the folder list and, on success, builds testlist as the embedded entries followed
     * by the server entries, then one play-list fragment per entry.
     */
    public void getCommTapBeanFromJsonArrayWeb() {
        XiMaPlayManager.getInstance(mActivity).qqMusicManager.getNormalFolderList("", 2, "QQ",
                0, new QQMusicManager.ResponseCallBack() {
                    @Override
                    public void CallBack(HashMap<String, Object> map) {
                        List<CommTapBean> tempData = new ArrayList<>();
                        // Success means a "code" value whose string form is "0"; a missing code
                        // goes to the failure branch.
                        if(map.get("code")!=null&&map.get("code").toString().equals("0")) {
                            // Runs first so the embedded entries take the leading tabs before the
                            // server's entries are appended after them.
                            getCommTapBeanFromJsonArray();//代占位
                            if (map.get("albumListString") != null) {
                                // QQMusicManager stores the folder list as JSON text under albumListString.
                                JsonArray jsonArray = JsonParser.parseString(map.get("albumListString").toString()).getAsJsonArray();
                                int size = jsonArray.size();
                                // Same field mapping as getCommTapBeanFromJsonArray; an entry
                                // lacking id, mainTitle or type throws here.
                                for (int i = 0; i < size; i++) {
                                    JsonObject o1 = jsonArray.get(i).getAsJsonObject();
                                    CommTapBean imusicall = new CommTapBean();
                                    imusicall.setSource("QQ");
                                    imusicall.setCategoryId(o1.get("id").getAsString());
                                    imusicall.setTagName(o1.get("mainTitle").getAsString());
                                    imusicall.setCalcDimension(o1.get("type").getAsString());
                                    tempData.add(imusicall);
                                }
                                testlist.addAll(tempData);
                            }
                            mLoading = false;
                            List<String> items = new ArrayList<>();
                            for (CommTapBean temp : testlist) {
                                // The type string becomes the first argument, which
                                // QQMusicPlayListFragment parses as an integer, and the id becomes
                                // its categoryId.
                                mFragments.add(QQMusicPlayListFragment.newInstance(temp.getCalcDimension(), temp.getCategoryId()));
                                items.add(temp.getTagName());
                            }
                            // View calls go through runOnUiThread because the response callback is
                            // not assumed to arrive on the main thread; the null checks skip the
                            // update once the views are unbound.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (tl != null && mFragments != null) {
                                        tl.setViewPager(vp, items.toArray(new String[items.size()]), mActivity, mFragments);
                                    }
                                }
                            });
                        }else{
                            // Cleared before the dialog is shown so that onSure can call loadData
                            // again.
                            mLoading = false;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mDialog != null) {
                                        mDialog.show();
                                        mDialog.setTvMsg("获取分类失败");
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Serves pages from mFragments and titles from testlist at the same position, so it relies on
     * the two lists having the same length and order.
     */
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

    MyPagerAdapter mAdapter;
}
