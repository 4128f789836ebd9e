/*
 * Builds the call-history page: a ListView fed by CallHistoryAdapter, filled from the system call
 * log, where tapping a row dials. Items are created synchronously from CallHistoryUtils on the
 * constructing thread. PhoneLocation then fills their location field on its own thread, and a
 * main-looper Handler refreshes the list. refreshCallHistoryData repeats that load, and
 * filterResult hands search text to the adapter's asynchronous filter.
 */
package com.draroren.carassist.bt.contacts.callHistory;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.draroren.carassist.bt.common.CommonDialog;
import com.draroren.carassist.bt.contacts.R;
import com.draroren.carassist.bt.contacts.callpadKeyboard.CallPadView;
import com.draroren.carassist.bt.contacts.utils.PhoneUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CallHistoryViewPage {
    private String title = "通话记录";
    private View mView;
    private ListView lvCallHistory;
    private CallHistoryAdapter mCallAdapter;
    /**
     * Posts adapter refreshes to the main thread, because the location callback runs on a
     * background thread.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper());
    public CallHistoryViewPage(final FragmentActivity activity, LayoutInflater inflater) {
        mView = inflater.inflate(R.layout.layout_call_history, null);
        lvCallHistory = mView.findViewById(R.id.lvCallHistory);
        final List<CallHistoryItem> callItemList = getCallItemList();
        mCallAdapter = new CallHistoryAdapter(mView.getContext(), R.layout.call_history_item, callItemList);
        lvCallHistory.setAdapter(mCallAdapter);
        lvCallHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter, so with a filter active this is the cloned item whose
                // number may hold highlight markup; hence getSimplePhoneNumber below.
                CallHistoryItem item = (CallHistoryItem) parent.getItemAtPosition(position);
                if (item == null) return;
                String name = item.contactName;
                // Without a cached contact name, the plain number serves as the display name
                // passed to the dialer.
                if (name == null) {
                    name = item.getSimplePhoneNumber();
                }
                // Dials only when CALL_PHONE is granted. Otherwise it either shows an explanation
                // dialog whose confirm action requests the permission, or requests it directly.
                // Neither of those branches places a call, so the user must tap again after
                // granting.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    PhoneUtils.callPhone(mView.getContext(), item.getSimplePhoneNumber(), name);
                    CallPadView.getInstance(mView.getContext()).clearDialNumber();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
                    CommonDialog.show(activity.getSupportFragmentManager(), "需要拨打电话权限", "授予权限之后才能拨打电话",
                            () -> ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 2023));
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 2023);
                }
            }
        });
    }

    /**
     * 获取通话记录列表，归属地信息在后台加载完成后再刷新
     */
    private List<CallHistoryItem> getCallItemList() {
        List<CallLogInfo> callLogList = CallHistoryUtils.getInstance().getCallLog(mView.getContext());
        List<CallHistoryItem> lstData = new ArrayList<>();
        for (CallLogInfo callLog : callLogList) {
            CallHistoryItem item = new CallHistoryItem();
            item.callType = callLog.type;
            item.contactName = callLog.name;
            // Formats as hour:minute, a newline, then month and day in the default time zone, e.g.
            // 14:05 on 3 March gives "14:05" over "03月03日", with no year shown.
            item.phoneDateTime = getPhoneDateTime(callLog.date);
            item.phoneNumber = callLog.number;
            lstData.add(item);
        }
        // Locations arrive later on the loader thread, so the returned items are first shown
        // without location.
        initPhoneLocation(lstData);
        return lstData;
    }

    private String getPhoneDateTime(long date) {
        String dataTimeStr = "";
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm\nMM月dd日");
        dataTimeStr = formatter.format(date);
        return dataTimeStr;
    }

    /**
     * 获取手机号码的位置信息
     */
    private void initPhoneLocation(final List<CallHistoryItem> callItemList) {
        final PhoneLocation phoneLocation = PhoneLocation.getInstance(mView.getContext());
        phoneLocation.loadLocationDB(new PhoneLocation.PhoneLocationCallback() {
            @Override
            public void onPhoneLocationReady() {
                for (CallHistoryItem item : callItemList) {
                    // Writes into the same item objects the adapter holds, so a notify is enough
                    // to show the new locations.
                    item.location = phoneLocation.queryLocation(item.phoneNumber);
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * 获取Title
     *
     * @return Title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * 获取view
     *
     * @return view
     */
    public View getView() {
        return mView;
    }

    /**
     * 重新刷新通话记录
     */
    public void refreshCallHistoryData() {

        // Re-queries the call log and starts another location load for the new items. Replacing
        // the adapter data also drops any active filter until the next filterResult call.
        List<CallHistoryItem> callItemList = getCallItemList();
        mCallAdapter.setCallHistoryData(callItemList);
        mCallAdapter.notifyDataSetChanged();
    }

    /**
     * 过滤通话记录
     * @param str 文本框内容
     */
    public void filterResult(String str) {
        // Filtering runs asynchronously, so the list updates after this returns.
        mCallAdapter.getFilter().filter(str);
    }
}
