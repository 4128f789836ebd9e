/*
 * Stores navigation places as serialized MyPoiInfo strings in one private SharedPreferences file.
 * Two fixed keys hold the home and company addresses, and every other entry is a saved place keyed
 * by its poiID. All reads go through getPOIInfo(String), which turns a missing or empty value into
 * null, and all writes go through savePOIInfo(String, MyPoiInfo) or removePOIInfo, which commit
 * synchronously and return the commit result. A single shared instance is created lazily by
 * getInstance.
 */
package com.draroren.carassist.bt.nav;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.draroren.carassist.bt.nav.map.MyPoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddressManager {
    private static final String TAG = "AddressManager";
    private static final String SP_ADDRESS_FILENAME = "nav_address";
    public static final String HOME_ADDRESS_KEY = "home";
    public static final String COMPANY_ADDRESS_KEY = "company";
    private static AddressManager mInstance;
    private SharedPreferences spAddressMap;
    private Context mContext;
    private AddressManager(Context context) {
        // Only the preferences handle is kept from the context; the context passed on later
        // getInstance calls is ignored once the instance exists.
        spAddressMap = context.getSharedPreferences(SP_ADDRESS_FILENAME, Context.MODE_PRIVATE);
    }

    /**
     * 获取收藏列表
     */
    public List<MyPoiInfo> getAllPOIInfoList() {
        // Builds the saved-place list by skipping the home and company keys; entries that fail to
        // parse are dropped, and the order follows the map iteration from getAll, not insertion or
        // time.
        List<MyPoiInfo> targetList = new ArrayList<>();
        Map<String, ?> data = spAddressMap.getAll();
        for (Map.Entry<String, ?> entry : data.entrySet()) {
            String key = entry.getKey();
            if (key.equals(HOME_ADDRESS_KEY) || key.equals(COMPANY_ADDRESS_KEY)) {
                continue;
            } else {
                String strJson = (String)entry.getValue();
                MyPoiInfo poiInfo = MyPoiInfo.parseMyPOIInfoObject(strJson);
                if (poiInfo != null) {
                    targetList.add(poiInfo);
                }
            }
        }
        return targetList;
    }

    public static synchronized AddressManager getInstance(Context context) {
        // Synchronized so concurrent first calls still create only one instance.
        if (mInstance == null) {
            mInstance = new AddressManager(context);
        }
        return mInstance;
    }

    /**
     * 是否存在家地址
     */
    public boolean isHomeAddressExist() {
        // Also false when a value is stored under the home key but parsing it yields null.
        MyPoiInfo poiInfo = getPOIInfo(HOME_ADDRESS_KEY);
        return poiInfo != null;
    }

    /**
     * 是否存在公司地址
     */
    public boolean isCompanyAddressExist() {
        MyPoiInfo poiInfo = getPOIInfo(COMPANY_ADDRESS_KEY);
        return poiInfo != null;
    }

    /**
     * 获取用户地址
     */
    public MyPoiInfo getPOIInfo(String key) {
        // An empty default lets a missing key and a stored empty string share the same null
        // result.
        String strAddr = spAddressMap.getString(key, "");
        if (TextUtils.isEmpty(strAddr)) {
            return null;
        }
        return MyPoiInfo.parseMyPOIInfoObject(strAddr);
    }

    /**
     * Resolves a place by its poiID: first as a saved-place key, then by comparing against the
     * stored home and then company entries; a null argument or no match returns null.
     */
    public MyPoiInfo getPOIInfo(MyPoiInfo poiInfo) {
        if (poiInfo == null) {
            return null;
        }

        MyPoiInfo targetPoi = getPOIInfo(poiInfo.poiID);
        if (targetPoi != null) {
            return targetPoi;
        }
        // 家地址
        targetPoi =  getHomePOIInfo();
        if (targetPoi != null && targetPoi.poiID.equals(poiInfo.poiID)) {
            return targetPoi;
        }
        // 公司地址
        targetPoi =  getCompanyPOIInfo();
        if (targetPoi != null && targetPoi.poiID.equals(poiInfo.poiID)) {
            return targetPoi;
        }
        return null;
    }

    /**
     * 获取家地址
     */
    public MyPoiInfo getHomePOIInfo() {
        return getPOIInfo(HOME_ADDRESS_KEY);
    }

    /**
     * 获取公司地址
     */
    public MyPoiInfo getCompanyPOIInfo() {
        return getPOIInfo(COMPANY_ADDRESS_KEY);
    }

    /**
     * 删除家地址
     */
    public boolean removeHomePOIInfo() {
        return removePOIInfo(HOME_ADDRESS_KEY);
    }

    /**
     * 删除公司地址
     */
    public boolean removeCompanyPOIInfo() {
        return removePOIInfo(COMPANY_ADDRESS_KEY);
    }

    /**
     * 保存目的地地址
     */
    public boolean savePOIInfo(MyPoiInfo poiInfo) {
        if (poiInfo == null) {
            return false;
        }
        // Uses poiID as the key, so saving the same place again overwrites the earlier entry, and
        // an empty poiID is rejected by the key check.
        return savePOIInfo(poiInfo.poiID, poiInfo);
    }

    /**
     * 保存地址
     */
    public boolean savePOIInfo(String key, MyPoiInfo poiInfo) {
        if (poiInfo == null || TextUtils.isEmpty(key)) {
            return false;
        }
        Log.i(TAG, "savePOIInfo key="+key+
                " poiID=" + poiInfo.poiID + " address=" + poiInfo.addressDetail + " title=" + poiInfo.title);
        // The caller's object is stamped with the current time before serializing, so the stored
        // copy and the passed object both carry the new timestamp.
        poiInfo.timestamp = System.currentTimeMillis();
        String strJson = poiInfo.getSerializeObject();
        SharedPreferences.Editor editor = spAddressMap.edit();
        editor.putString(key, strJson);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * 删除地址
     */
    public boolean removePOIInfo(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        Log.i(TAG, "removePOIInfo key="+key);
        SharedPreferences.Editor editor = spAddressMap.edit();
        editor.remove(key);
        // Removing a key that is not present still commits and reports the commit result.
        return editor.commit();
    }

}
