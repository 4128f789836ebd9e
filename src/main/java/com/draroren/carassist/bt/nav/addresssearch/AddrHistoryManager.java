/*
 * Keeps a history of searched places in its own private SharedPreferences file, one serialized
 * MyPoiInfo per entry keyed by the place title. Adding a place whose title is already stored
 * replaces it and refreshes its timestamp, so each title appears once. loadAddrHistory parses
 * every entry, drops those that do not parse and returns them newest first. A single shared
 * instance is created lazily.
 */
package com.draroren.carassist.bt.nav.addresssearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.draroren.carassist.bt.nav.map.MyPoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AddrHistoryManager {
    private static final String TAG = "AddrHistoryManager";
    private static final String SP_ADDR_HIS_FILENAME = "address_query_history";
    private SharedPreferences spPathMap;
    private static AddrHistoryManager mInstance;
    private AddrHistoryManager(Context context) {
        spPathMap = context.getSharedPreferences(SP_ADDR_HIS_FILENAME, Context.MODE_PRIVATE);
    }

    public static synchronized AddrHistoryManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AddrHistoryManager(context);
        }
        return mInstance;
    }

    /**
     * 加载地址查询的历史记录
     */
    public List<MyPoiInfo> loadAddrHistory() {
        // Every stored value is read as a string; the file holds only entries written by
        // addAddressItem.
        List<MyPoiInfo> targetList = new ArrayList<>();
        Map<String, ?> map = spPathMap.getAll();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String strJson = (String) entry.getValue();
            MyPoiInfo poiInfo =  MyPoiInfo.parseMyPOIInfoObject(strJson);
            if (poiInfo != null) {
                targetList.add(poiInfo);
            }
        }
        /** 对查询结果按照时间降序进行排序 */
        Collections.sort(targetList, new Comparator<MyPoiInfo>() {
            @Override
            public int compare(MyPoiInfo poiInfo1, MyPoiInfo poiInfo2) {
                // Compares by the sign of the difference rather than casting it to int, so large
                // gaps cannot overflow: t1=2000, t2=1000 gives 1000, returns -1 and puts the newer
                // poiInfo1 first.
                long ret = (poiInfo1.timestamp - poiInfo2.timestamp);
                if (ret > 0) {
                    return -1;
                } else if (ret < 0) {
                    return 1;
                }
                return  0;
            }
        });
        for (MyPoiInfo poiInfo : targetList) {
            Log.v(TAG, "poiInfo title="+poiInfo.title+" time="+poiInfo.timestamp);
        }
        return targetList;
    }

    public boolean addAddressItem(MyPoiInfo poiInfo) {
        Log.d(TAG, "[addAddressItem] poiinfo="+poiInfo);
        if (poiInfo == null) {
            Log.w(TAG, "[addAddressItem] poiInfo is null");
            return false;
        }
        if (TextUtils.isEmpty(poiInfo.title)) {
            Log.w(TAG, "[addAddressItem] poiInfo.title is empty");
            return false;
        }
        SharedPreferences.Editor editor = spPathMap.edit();
        // Keying by title makes repeated searches for the same title collapse into one entry with
        // the latest timestamp.
        String key = poiInfo.title;
        // The timestamp set here is what loadAddrHistory sorts on.
        poiInfo.timestamp = System.currentTimeMillis();
        String strJson = poiInfo.getSerializeObject();
        editor.putString(key, strJson);
        return editor.commit();
    }

    public boolean removeAddressItem(MyPoiInfo poiInfo) {
        Log.d(TAG, "[removeAddressItem] poiinfo="+poiInfo);
        if (poiInfo == null) {
            Log.w(TAG, "[removeAddressItem] poiInfo is null");
            return false;
        }
        if (TextUtils.isEmpty(poiInfo.title)) {
            Log.w(TAG, "[removeAddressItem] poiInfo.title is empty");
            return false;
        }
        String key = poiInfo.title;
        SharedPreferences.Editor editor = spPathMap.edit();
        // A title with no stored entry counts as already removed and returns true without writing.
        if (spPathMap.contains(key)) {
            editor.remove(key);
            return editor.commit();
        }
        return true;
    }

    public boolean clearAddrHistoryData() {
        // Deletes every history entry in one synchronous commit.
        SharedPreferences.Editor editor = spPathMap.edit();
        editor.clear();
        return editor.commit();
    }
}
