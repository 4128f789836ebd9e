/*
 * Builds the province and network radio tabs once a province code is known from the device's
 * location. initView checks the fine location permission and either starts locating or asks for
 * the permission. A denial shows a dialog: its sure button builds the tabs with the current
 * PROVINCECODE, and its cancel button closes the activity. A location fix leads to getGetShenshi,
 * which fetches the province list through CommonRequest, matches the province name to a code, then
 * calls testValueSet to build the tabs. The locating flag is shared by locateAndShow, onPause and
 * onResume, and mLoading stops a second province request while one is running.
 */
package com.draroren.ag35.remotekey.multimedia.ui.radiolist;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.draroren.ag35.remotekey.map.location.LocationHelper;
import com.draroren.ag35.remotekey.multimedia.R;
import com.draroren.ag35.remotekey.multimedia.base.BaseFragment;
import com.draroren.ag35.remotekey.multimedia.bean.CommTapBean;
import com.draroren.ag35.remotekey.multimedia.ui.dialog.SureAndCannelDialog;
import com.draroren.ag35.remotekey.multimedia.utils.LogUtil;
import com.draroren.carassist.bt.common.CommonDialog;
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
import com.ximalaya.ting.android.opensdk.model.live.provinces.Province;
import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：电台的tab容器界面
 */

public class RadioListFragment extends BaseFragment {
    private String mParam1;
    SlidingTabLayout tl;
    ViewPager vp;
    List<CommTapBean> testlist = new ArrayList<CommTapBean>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Province code used for the tabs. It starts as "320000", is overwritten by a successful
     * province response, and is what the dialog's sure button uses after a denial.
     */
    String PROVINCECODE = "320000";
    boolean mLoading = false;
    /**
     * Province list from the last successful response; null until one arrives.
     */
    List<Province> province_s = null;
    private SureAndCannelDialog mDialog;
    /**
     * A fix is awaited: onPause stops location, onResume starts it again.
     */
    boolean locating = false;

    /**
     * Stores the argument under "hint", which initView reads back into mParam1.
     */
    public static RadioListFragment newInstance(String param1) {
        RadioListFragment fragment = new RadioListFragment();
        Bundle args = new Bundle();
        args.putString("hint", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        tl = rootView.findViewById(R.id.tl);
        vp = rootView.findViewById(R.id.vp);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("hint");
        }
        mDialog = new SureAndCannelDialog(mActivity);
        // Cancel closes the whole hosting activity, not just the dialog. Sure builds the tabs with
        // whatever PROVINCECODE holds, which is still its initial value if no province lookup has
        // run.
        mDialog.setCallBackListen(new SureAndCannelDialog.OnCallResult() {
            @Override
            public void onCancel() {
                mDialog.dismiss();
                mActivity.finish();
            }

            @Override
            public void onSure() {
                testValueSet(PROVINCECODE);
                mDialog.dismiss();
            }
        });
        // If the permission is already held, location starts at once. Otherwise each branch below
        // ends in requestPermissions, and the answer arrives in onRequestPermissionsResult.
        int permissionCheck = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            locateAndShow();
        } else {
            // 申请权限
            boolean isNeedRi = ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION);
            if (isNeedRi) {
                // When a rationale should be shown, the request is sent only after the user
                // confirms this dialog.
                CommonDialog.show(getParentFragmentManager(), "需要位置权限", "需要位置以显示当前省市电台",
                        () -> requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2018));
            } else {
                Toast.makeText(requireContext(), "需要位置以显示当前省市电台", Toast.LENGTH_LONG).show();
                // The request is posted on the main looper after the long toast has appeared,
                // and skipped if the screen has closed by then.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (isAdded()) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2018);
                    }
                }, 3500);
            }
        }
    }

    /**
     * Registers a one-shot callback: on the first fix it clears locating, unregisters itself and
     * stops location before looking up the province.
     */
    private void locateAndShow() {
        locating = true;
        LocationHelper.getInstance(getActivity()).registerLocationCallBack(aMapLocation -> {
            locating = false;
            LocationHelper.getInstance(getActivity()).unRegisterLocationCallBack();
            LocationHelper.getInstance(getActivity()).stopLocation();
            String mCurrentProvince = aMapLocation.getProvince();
            LogUtil.d("王", mCurrentProvince);
            // 定位失败时省份为空，不做截取
            if (mCurrentProvince == null || mCurrentProvince.isEmpty()) {
                getGetShenshi(mCurrentProvince);
            } else {
                // A non-empty name loses its last character before matching, so a five-character
                // name is matched on its first four. A null or empty name is passed on as is and
                // ends with the default code.
                getGetShenshi(mCurrentProvince.substring(0, mCurrentProvince.length() - 1));
            }
        });
        LocationHelper.getInstance(getActivity()).startLocation();
    }

    static {
        //设置全局默认配置（优先级最低，会被其他设置覆盖）
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(android.R.color.transparent, R.color.base_colorSelected);
                return new ClassicsHeader(context).setEnableLastTime(false);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                //指定为经典Footer
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops location while paused; onResume starts it again while a fix is awaited.
        LocationHelper.getInstance(getActivity()).stopLocation();
        LocationHelper.getInstance(getActivity()).unRegisterLocationCallBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts location only if the earlier fix never arrived; once the callback has run,
        // locating is false and resuming does nothing.
        if (locating) {
            locateAndShow();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.multimedia_frag_music_list;
    }

    public void testValueSet(String provincecode) {
        // The province answer may come after the screen has closed.
        if (!isAdded()) {
            return;
        }
        // Each call appends two beans, one built with the given province code and one with "3",
        // and the loop below appends one fragment per bean to mFragments.
        testlist.add(new CommTapBean("17", provincecode, "1",getString(R.string.multimedia_constant_ximalaya)));
        testlist.add(new CommTapBean("17", "3", "1",getString(R.string.multimedia_constant_ximalaya)));

        List<String> string_s = new ArrayList<>();
        for (CommTapBean bean : testlist) {
            // A bean whose tag name is "3" becomes a 网络台 tab whose fragment gets radio type "3".
            // Any other bean becomes a 省市台 tab with radio type "2". The tag name goes to the
            // fragment as its category id, which RadioPlayListFragment2 sends as province_code for
            // type "2".
            if (bean.getTagName().equals("3")) {
                string_s.add("网络台");
                mFragments.add(RadioPlayListFragment2.newInstance("3", bean.getTagName()));
            } else {
                string_s.add("省市台");
                mFragments.add(RadioPlayListFragment2.newInstance("2", bean.getTagName()));
            }
        }
        // Titles and fragments are added in the same loop, so title i labels mFragments entry i.
        tl.setViewPager(vp, string_s.toArray(new String[string_s.size()]), mActivity, mFragments);
    }

    public void getGetShenshi(String currentprovince) {
        // While a request is in flight, further calls return at once; both callbacks clear the
        // flag before building the tabs.
        if (mLoading) {
            return;
        }
        mLoading = true;
        Map<String, String> params = new HashMap<>();
        CommonRequest.getProvinces(params, new IDataCallBack<ProvinceList>() {
            @Override
            public void onSuccess(ProvinceList object) {
                // Because the code is reset to "110000" first, each of these cases ends with that
                // code: a missing or empty list, a missing activity, an empty name, or a name with
                // no match.
                PROVINCECODE = "110000";
                if(object==null||object.getProvinceList()==null||object.getProvinceList().size()==0)
                {
                }
                else if (mActivity != null) {
                    province_s = object.getProvinceList();
                    if (currentprovince != null && !currentprovince.equals("")) {
                        // Linear search by exact name; the first match wins, and its code is
                        // turned into a string.
                        for (int i = 0; i < province_s.size(); i++) {
                            if (currentprovince.equals(province_s.get(i).getProvinceName())) {
                                PROVINCECODE = province_s.get(i).getProvinceCode() + "";
                                break;
                            }
                        }
                    } else {
                        PROVINCECODE = "110000";
                    }
                }
                mLoading = false;
                testValueSet(PROVINCECODE);
            }

            @Override
            public void onError(int code, String message) {
                // On failure the code is left as it was, so the tabs use "320000" unless an
                // earlier response changed it.
                mLoading = false;
                testValueSet(PROVINCECODE);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read and the request code is not checked. A grant starts
        // location; otherwise the dialog offers the default province's tabs or closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locateAndShow();
        } else {
            mDialog.show();
            mDialog.setTvMsg("需要位置以显示当前省市电台");
        }
    }
}
