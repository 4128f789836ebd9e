/*
 * Represents one saved route search: start and destination points, a route strategy and the chosen
 * route index, plus an id and a timestamp that are both set from the clock at construction.
 * getSerializeObject flattens the item into one underscore-separated string of five fields.
 * parseMyPOIInfoObject reverses that, handing the two points to MyPoiInfo and the strategy to
 * NavStrategyChoice. getDatetime renders the timestamp as year.month.day.
 */
package com.draroren.carassist.bt.nav.route;

import android.text.TextUtils;

import com.draroren.carassist.bt.nav.map.MyPoiInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 导航路径对象
 * 
 * 
 */
public class NavPathItem {
	private static final String SEPARATOR = "_";
	private static final SimpleDateFormat sdfDefaultFomatter = new SimpleDateFormat("yyyy.MM.dd");
	/** 路线搜索id */
	private long pathID;
	/** 起点 */
	public MyPoiInfo srcPOIInfo;
	/** 终点 */
	public MyPoiInfo destPOIInfo;
	/** 导航策略 */
	public NavStrategyChoice strategyChoice;
	/** 选中路线 */
	public int selectNavIndex;
	/** 搜索时间 */
	public long timestamp;

	public NavPathItem() {
		// Both values come from the same clock, so two items made in the same millisecond share an
		// id, and NavPathManager uses that id as the storage key.
		this.pathID = System.currentTimeMillis();
		this.timestamp = System.currentTimeMillis();
	}

	public NavPathItem(MyPoiInfo srcInfo, MyPoiInfo destInfo, NavStrategyChoice strategyChoice, int selectNavIndex) {
		this();
		this.srcPOIInfo = srcInfo;
		this.destPOIInfo = destInfo;
		this.strategyChoice = strategyChoice;
		this.selectNavIndex = selectNavIndex;
	}

	public long getPathID() {
		return pathID;
	}

	public void setPathID(long pathID) {
		this.pathID = pathID;
	}

	/**
	 * 获取序列化的对象
	 * <p>
	 * 序列化以String方式输出，每个字段之间以下划线分隔
	 * 
	 * @return
	 */
	public String getSerializeObject() {
		// Field order is id, start, destination, strategy, index, and the parser below reads the
		// fields back by this position, so the two must change together.
		StringBuffer sb = new StringBuffer();
		sb.append(pathID).append(SEPARATOR);
		sb.append(this.srcPOIInfo.getSerializeObject()).append(SEPARATOR);
		sb.append(this.destPOIInfo.getSerializeObject()).append(SEPARATOR);
		// The strategy text uses only ';' and '=', e.g.
		// avoidCongestion=true;noCost=false;noHightspeed=false;highspeedFirst=false, so it adds no
		// underscores to the split.
		sb.append(this.strategyChoice.toString()).append(SEPARATOR);
		sb.append(this.selectNavIndex);
		return sb.toString();
	}

	/**
	 * 通过序列化的字符串解析为对象
	 * 
	 * @param jsonString
	 * @return 失败返回null
	 */
	public static NavPathItem parseMyPOIInfoObject(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		String[] splitStr = jsonString.split(SEPARATOR);
		// Any part count other than five returns null rather than a partial item; non-numeric id
		// or index text still makes the parse calls below throw.
		if (splitStr.length != 5) {
			return null;
		}
		// The timestamp is not serialized; it is restored from the id, which holds the creation time.
		NavPathItem item = new NavPathItem();
		item.setPathID(Long.parseLong(splitStr[0]));
		item.timestamp = item.getPathID();
		item.srcPOIInfo = MyPoiInfo.parseMyPOIInfoObject(splitStr[1]);
		item.destPOIInfo = MyPoiInfo.parseMyPOIInfoObject(splitStr[2]);
		item.strategyChoice = NavStrategyChoice.parseNavStrategyChoice(splitStr[3]);
		item.selectNavIndex = Integer.parseInt(splitStr[4]);

		return item;
	}

	public String getDatetime() {
		// A zero or negative timestamp yields an empty string instead of a 1970 date.
		if (timestamp > 0) {
			return sdfDefaultFomatter.format(new Date(timestamp));
		}

		return "";
	}
}
