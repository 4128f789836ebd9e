/*
 * Keeps navigation history in a SharedPreferences file named nav_path, opened in mode 0 (private).
 * Each entry is keyed by a NavPathItem's id as decimal text and holds that item's serialized
 * string. One lazily created instance serves all callers. Saving overwrites any entry with the
 * same id, removal deletes by id, and reads parse every stored entry and drop those that fail to
 * parse. queryNavPath scans that parsed list for an item whose start and destination titles both
 * match.
 */
package com.draroren.carassist.bt.nav.route;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.draroren.carassist.bt.nav.map.MyPoiInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 导航历史记录管理器，负责维护导航历史记录
 * 
 */
public class NavPathManager {
	private static final String TAG = NavPathManager.class.getSimpleName();
	/** 导航历史记录文件名 */
	private static final String SP_NAV_PATH_FILENAME = "nav_path";

	private SharedPreferences spPathMap;

	private static NavPathManager mInstance;

	private NavPathManager(Context context) {
		spPathMap = context.getSharedPreferences(SP_NAV_PATH_FILENAME, 0);
	}

	/**
	 * 获取单例
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static NavPathManager getInstance(Context context) {
		if (mInstance == null) {
			// The preferences come from the first caller's context; contexts passed later are
			// ignored.
			mInstance = new NavPathManager(context);
		}

		return mInstance;
	}

	/**
	 * 新增或更新某一条导航历史记录
	 * 
	 * @param navPathItem
	 * @return
	 */
	public boolean saveNavPathItem(NavPathItem navPathItem) {
		if (navPathItem == null) {
			return false;
		}

		// The refreshed timestamp is not part of the serialized string; after a reload it comes
		// back equal to the id.
		navPathItem.timestamp = System.currentTimeMillis();

		String key = String.valueOf(navPathItem.getPathID());
		String strPOIInfo = navPathItem.getSerializeObject();
		SharedPreferences.Editor editor = spPathMap.edit();
		editor.putString(key, strPOIInfo);

		// commit writes synchronously and returns false if the write did not succeed.
		return editor.commit();
	}

	/**
	 * 删除某一条历史记录
	 * 
	 * @param navPathItem
	 * @return
	 */
	public boolean removeNavPathItem(NavPathItem navPathItem) {
		// Ids of zero or below are rejected without touching storage.
		if (navPathItem == null || navPathItem.getPathID() <= 0) {
			return false;
		}

		SharedPreferences.Editor editor = spPathMap.edit();
		editor.remove(String.valueOf(navPathItem.getPathID()));

		return editor.commit();
	}

	public List<NavPathItem> getAllPathItemList() {
		List<NavPathItem> itemList = new ArrayList<NavPathItem>();
		
		Map<String, ?> map = spPathMap.getAll();
		// Values are read as Strings, matching what saveNavPathItem stores; the order of the
		// result follows the map from getAll, not save time.
		for (Map.Entry<String, String> entry : ((Map<String, String>) map).entrySet()) {
			String key = entry.getKey();
			NavPathItem item = NavPathItem.parseMyPOIInfoObject(entry.getValue());
			if (item != null) {
				//添加
				itemList.add(item);
			} 
		}

        return itemList;
	}

	/**
	 * 查找历史记录
	 * 
	 * @param sPOIInfo
	 *            起点
	 * @param ePOIInfo
	 *            目的地
	 * @return 存在返回历史项，否则返回null
	 */
	public NavPathItem queryNavPath(MyPoiInfo sPOIInfo, MyPoiInfo ePOIInfo) {
		if (sPOIInfo == null || ePOIInfo == null) {
			return null;
		}

		String sKey = sPOIInfo.title;
		String eKey = ePOIInfo.title;
		// Titles are the only match key, so among stored routes with equal titles the first one
		// met in iteration order is returned.
		if (TextUtils.isEmpty(sKey) || TextUtils.isEmpty(eKey)) {
			return null;
		}

		List<NavPathItem> list = getAllPathItemList();
		for (Iterator<NavPathItem> iterator = list.iterator(); iterator.hasNext();) {
			NavPathItem navPathItem = (NavPathItem) iterator.next();
			String sVale = navPathItem.srcPOIInfo.title;
			String eValue = navPathItem.destPOIInfo.title;
			if (sVale.equals(sKey) && eValue.equals(eKey)) {
				return navPathItem;
			}
		}

		return null;
	}
}
