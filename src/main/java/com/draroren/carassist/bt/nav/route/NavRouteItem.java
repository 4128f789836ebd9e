/*
 * Turns raw route figures into display strings: a label cut at its first comma, a duration, whole
 * kilometres, a light count and a cost.
 */
package com.draroren.carassist.bt.nav.route;

import android.text.TextUtils;

/**
 * 导航路径对象
 * 
 * 
 */
public class NavRouteItem {
	/** path label */
	public String label;
	/** 预计时间 */
	public String time;
	/** 总距离 */
	public String distance;
	/** 总的红绿灯数 */
	public String lightCount;
	/** 过路费 */
	public String totalCost;
	
	public NavRouteItem() {
	}
	
	public NavRouteItem(String label, int totalTime, int totalLength, int trafficLightCount, int totalCost) {
		if (TextUtils.isEmpty(label) || label.indexOf(',') < 0) {
			this.label = label;
		} else {
			this.label = label.substring(0, label.indexOf(','));
		}
		// Examples: 45 s gives 45秒; 150 s gives 2分钟 with the remainder dropped; 3725 s gives hour
		// 1 and minute (3725 % 3600) / 60 = 2, so 1小时2分钟; 7200 s gives 2小时 alone.
		if(totalTime < 60) {
			this.time = String.valueOf(totalTime) + "秒";
		} else if (totalTime < 3600) {
			this.time = String.valueOf(totalTime / 60) + "分钟";
		} else {
			int hour = totalTime / 3600;
			int minute =(totalTime % 3600) / 60;
			if (minute == 0) {
				this.time = String.valueOf(hour) + "小时";
			} else {
				this.time = String.valueOf(hour) + "小时" + minute + "分钟";
			}
		}
		// Integer division truncates, so 2999 m shows as 2公里 and 999 m as 0公里.
		this.distance = String.valueOf(totalLength/1000) + "公里";
		this.lightCount = String.valueOf(trafficLightCount);
		this.totalCost = String.valueOf(totalCost) + "元";
	}

}
