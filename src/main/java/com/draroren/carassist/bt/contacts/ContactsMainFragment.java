/*
 * Hosts a dialing screen: a tabbed two-page pager showing call history and contacts, driven by a
 * dial pad obtained through CallPadView.getInstance. This fragment registers itself as that pad's
 * callback, so typing filters the visible page, dialing places a call, and showing or hiding the
 * pad toggles the contacts quick bar. Everything that touches the pages is gated on
 * mIsHasPermission. That flag is set only once all three read permissions are granted, either at
 * view creation or in the permission result, and only then are the pages built. On resume a
 * refresh is posted 300 ms later. onDestroyView unregisters the voice listener, drops any pending
 * refresh and detaches from the pad.
 */
package com.draroren.carassist.bt.contacts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.draroren.carassist.bt.contacts.callHistory.CallHistoryViewPage;
import com.draroren.carassist.bt.contacts.callpadKeyboard.CallPadControlCallback;
import com.draroren.carassist.bt.contacts.callpadKeyboard.CallPadView;
import com.draroren.carassist.bt.contacts.contactList.ContactViewPage;
import com.draroren.carassist.bt.contacts.utils.PhoneUtils;
import com.draroren.carassist.bt.voice.Semanteme;
import com.draroren.carassist.bt.voice.VoiceManager;

/**
 * 容器类，实现 CallPadControlCallback 接口，用于处理拨打电话的UI
 */
public class ContactsMainFragment extends Fragment implements CallPadControlCallback {
    public static final String TAG = "ContactsMainFragment";
    private Context mContext;
    private View mView;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private MyPagerAdapter myPagerAdapter;
    public CallPadView mCallPadView;
    private CallHistoryViewPage mCallHistory;
    private ContactViewPage mContactPage;
    /**
     * Read once in onResume, which then switches to the contacts page and resets it to false.
     */
    private boolean mIsOpenPhoneBook = false;//  开机默认到拨号界面
    /**
     * While false, mCallHistory and mContactPage are null, so each page-touching method returns
     * early.
     */
    private boolean mIsHasPermission = false;//  是否已授权
    private View titleBarView;

    private ImageView ivCallPadCollapseButton;

    /**
     * Replaced on each resume that has permission, and cleared in onDestroyView.
     */
    Handler delayRefreshHandler = null;

    /**
     * Takes effect at the next onResume, not immediately.
     */
    public void setOpenPhoneBook(boolean isOpenPhoneBook) {
        Log.d(TAG, "[setOpenPhoneBook isOpenPhoneBook=]" + isOpenPhoneBook);
        mIsOpenPhoneBook = isOpenPhoneBook;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = inflater.getContext();
        mView = inflater.inflate(R.layout.fragment_contacts_main, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "debug [onViewCreated]");
        super.onViewCreated(view, savedInstanceState);
        titleBarView = view.findViewById(R.id.titleBar);
        mTabLayout = view.findViewById(R.id.mytab);
        mViewPager = view.findViewById(R.id.mViewPager);
        initCallPadView();
        // Must be looked up before checkPermissions, because initViews attaches the collapse click
        // listener to it.
        ivCallPadCollapseButton = view.findViewById(R.id.ivCallPadCollapseButton);

        checkPermissions();

        // Paired with removeOnNlpResultListener in onDestroyView.
        VoiceManager.INSTANCE.addOnNlpResultListener(onNlpResultListener);
    }

    // 释放拨号键盘的回调
    private void releaseCallPadView() {
        if (mCallPadView != null) {
            // Detaching the callback stops the pad from calling into this fragment after its view
            // is gone.
            mCallPadView.setCallPadControlCallBack(null);
        }
        mCallPadView = null;
    }

    private void initCallPadView() {
        // Clears any earlier registration before attaching this fragment again.
        releaseCallPadView();
        mCallPadView = CallPadView.getInstance(mContext);
        mCallPadView.setCallPadControlCallBack(this);
    }

    @Override
    public void onResume() {
        Log.v(TAG, "[onResume]");
        super.onResume();

        // Without permission initViews never ran, so refreshData would dereference null pages.
        if (mIsHasPermission) {
            // The no-argument Handler binds to the current thread's looper, here the main thread.
            delayRefreshHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (isAdded()) {   //避免发消息后经过一段时间fragment被销毁，引起空指针
                        refreshData();
                    }
                }
            };
            // A 300 ms delay; isAdded skips the refresh if the fragment was removed meanwhile.
            delayRefreshHandler.sendEmptyMessageDelayed(0, 300);
        }

        if (mIsOpenPhoneBook) {
            // Index 1 is the contacts page, because initViews adds it second.
            mViewPager.setCurrentItem(1, false);
            mIsOpenPhoneBook = false;
        }
    }

    @Override
    public void onStop() {
        Log.d(TAG, "debug [onStop]");
        super.onStop();
    }

    /**
     * Valid only after initViews has created both pages.
     */
    private void refreshData() {
        mCallHistory.refreshCallHistoryData();
        mContactPage.refreshContactData();
    }

    private void initViews() {
        // Pages are added history first (index 0) and contacts second (index 1); the
        // getCurrentItem checks below rely on this order.
        myPagerAdapter = new MyPagerAdapter();
        mCallHistory = new CallHistoryViewPage(requireActivity(), getLayoutInflater());
        mContactPage = new ContactViewPage(this, getLayoutInflater());
        myPagerAdapter.addPage(mCallHistory.getTitle(), mCallHistory.getView());
        myPagerAdapter.addPage(mContactPage.getTitle(), mContactPage.getView());
        mViewPager.setAdapter(myPagerAdapter);
        // With only two pages, a limit of 2 keeps both page views alive when switching tabs.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(mViewPager);

        ivCallPadCollapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallPadView.toggleCallPad();
            }
        });
    }

    @Override
    public void onPhoneNumberChanged(String phoneNumber) {
        if (!mIsHasPermission) {
            return;
        }
        // Only the page on screen is filtered; the other keeps its previous filter.
        if (mViewPager.getCurrentItem() == 0) {
            mCallHistory.filterResult(phoneNumber);
        } else {
            mContactPage.filterResult(phoneNumber);
        }
    }

    @Override
    public void onCallOut(String phoneNumber) {
        // The call is placed even without permission; only the list refresh needs the pages.
        if (mIsHasPermission) {
            refreshData();
        }
        PhoneUtils.callPhone(mContext, phoneNumber, phoneNumber);
    }

    @Override
    public void onShowCallPad() {
        if (!mIsHasPermission) {
            return;
        }
        mContactPage.hideContactQuickBar();
    }

    @Override
    public void onHideCallPad() {
        if (!mIsHasPermission) {
            return;
        }
        mContactPage.showContactQuickBar();
        if (mViewPager.getCurrentItem() == 0) {
            // A null filter resets the visible page's filtering when the pad closes.
            mCallHistory.filterResult(null);
        } else {
            mContactPage.filterResult(null);
        }
    }

    /**
     * 申请危险权限 READ_CONTACTS，READ_CALL_LOG，READ_PHONE_STATE
     */
    private void checkPermissions() {
        String[] mNeedPermissions = {
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE};

        // All three must be granted; if any one is missing, all three are requested again.
        if (PermissionChecker.checkSelfPermission(mContext, mNeedPermissions[0])
                == PermissionChecker.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(mContext, mNeedPermissions[1])
                == PermissionChecker.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(mContext, mNeedPermissions[2])
                == PermissionChecker.PERMISSION_GRANTED) {
            //  已经是授权状态
            mIsHasPermission = true;
            initViews();
        } else {
            // The answer arrives in onRequestPermissionsResult under request code 101.
            requestPermissions(mNeedPermissions, 101);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // The length check covers an interrupted request, which delivers empty result
                // arrays.
                if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    //表示允许权限
                    Log.i(TAG, "require read_contact permission success!");
                    mIsHasPermission = true;
                    initViews();
                } else {
                    //权限拒绝
                    Log.e(TAG, "require read_contact permission fail!");
                    // After a denial the pages stay unbuilt and the pad callbacks remain no-ops
                    // until a later view creation checks again.
                    Toast.makeText(mContext, "为了更好的为您服务，我们需要读取联系人和通话记录", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "[onDestroyView]");
        super.onDestroyView();
        VoiceManager.INSTANCE.removeOnNlpResultListener(onNlpResultListener);
        if (delayRefreshHandler != null) {
            // Drops a still-pending delayed refresh so it cannot run against a destroyed view.
            delayRefreshHandler.removeCallbacksAndMessages(null);
        }
        delayRefreshHandler = null;
        releaseCallPadView();
    }

    private VoiceManager.OnNlpResultListener onNlpResultListener = new VoiceManager.OnNlpResultListener() {

        @Override
        public boolean onNlpResult(Semanteme result) {
            // Every voice result is ignored and false is returned.
            return false;
        }
    };
}
