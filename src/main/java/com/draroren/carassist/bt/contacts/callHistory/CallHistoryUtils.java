/*
 * Lazily created singleton that reads the system call log through the ContentResolver and turns
 * each row into a CallLogInfo, newest call first.
 */
package com.draroren.carassist.bt.contacts.callHistory;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CallHistoryUtils {
    private static CallHistoryUtils callHistoryUtils;
    private final String TAG = "CallHistoryUtils";

    private CallHistoryUtils() {

    }

    public static CallHistoryUtils getInstance() {
        if (callHistoryUtils == null) {
            synchronized (CallHistoryUtils.class) {
                if (callHistoryUtils == null) {
                    callHistoryUtils = new CallHistoryUtils();
                }
            }
        }
        return callHistoryUtils;
    }

    /**
     * @return 按通话时间降序排列的通话记录
     */
    synchronized public List<CallLogInfo> getCallLog(Context context) {
        // The method is synchronized, so concurrent callers each run a full query one after
        // another. The list starts empty, so a failure still returns a non-null list.
        List<CallLogInfo> lstData = new ArrayList<>();
        try {

            ContentResolver cr = context.getContentResolver();
            String[] projection = new String[]{
                    CallLog.Calls.NUMBER, // 电话
                    CallLog.Calls.DATE,   // 拨打时间
                    CallLog.Calls.TYPE,   // 拨打类型
                    CallLog.Calls.CACHED_NAME
            };

            // 设置排序为 通话时间降序
            String sortOrder = CallLog.Calls.DATE + " DESC";

            // Column indices 0 to 3 below follow the projection order, so reordering the
            // projection means reordering these reads.
            Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, projection, null, null, sortOrder);
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                long date = cursor.getLong(1);
                int type = cursor.getInt(2);
                String name = cursor.getString(3);
                CallLogInfo callLogInfo = new CallLogInfo(number, date, type, name);
                lstData.add(callLogInfo);
            }
            cursor.close();
        } catch (Exception e) {
            // Any failure, such as a missing call-log permission, is only printed; rows read
            // before it are kept and returned.
            e.printStackTrace();
        }
        Log.i(TAG,"Get "+lstData.size()+" call logs");
        return lstData;

    }


}
