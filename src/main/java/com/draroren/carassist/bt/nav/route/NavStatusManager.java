/*
 * Holds navigation state in static fields so it outlives any single screen: remaining distance and
 * time, an abort flag and a snapshot of the current route. saveNavStage copies the engine type and
 * the start and end points of the AMapNavi path, together with the chosen strategy.
 * setNavStageStatus marks that snapshot as needing restore. restoreNavStage then recalculates a
 * drive route to the saved end point with the saved strategy, but only while that mark is set.
 * clearNavStage drops the snapshot.
 */
package com.draroren.carassist.bt.nav.route;

import android.util.Log;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存导航状态对象（以静态字段保存）,如起点、终点、导航策略等信息
 * 
 */
public class NavStatusManager {
	private static final String TAG = NavStatusManager.class.getSimpleName();
	
	/** 剩余距离 */
	public static int gRetainDistance;
	/** 剩余时间 */
	public static int gRetainTime;
	/** 是否存在强制结束 */
	public static boolean isExistAbortNavgation = false;
	/** 导航阶段信息（当前导航状态） */
	public static NavStageInfo gNavStageInfo = null;
	
	public static boolean saveNavStage(AMapNavi aMapNavi, NavStrategyChoice navStrategy) {
    	Log.d(TAG, "[saveNavStage] navStrategy=" + navStrategy + " aMapNavi.path=" + ((aMapNavi==null) ? null : aMapNavi.getNaviPath()));
		// On any null input nothing is replaced, so an earlier snapshot stays in place.
		if (aMapNavi == null || navStrategy == null || aMapNavi.getNaviPath() == null) {
			return false;
		}
		
		// A new snapshot starts with stageStatus false, so restoring it needs a later
		// setNavStageStatus(true).
		gNavStageInfo = new NavStageInfo();
		gNavStageInfo.engineType = aMapNavi.getEngineType();
		AMapNaviPath path = aMapNavi.getNaviPath();
		gNavStageInfo.startPoint = path.getStartPoint();
		gNavStageInfo.endPoint = path.getEndPoint();
		gNavStageInfo.navStrategy = navStrategy;
		
		return true;
	}
	
	/**
	 * 恢复导航阶段,若未设置需恢复状态，则不需要还原
	 * 
	 * @param aMapNavi
	 */
	public static void restoreNavStage(AMapNavi aMapNavi) {
		Log.d(TAG, "[restoreNavStage] gNavStageInfo=" + gNavStageInfo);
		if (aMapNavi == null 
				|| gNavStageInfo == null 
				|| gNavStageInfo.endPoint == null 
				|| !gNavStageInfo.stageStatus) {
			return;
		}
		
		int strategyFlag = aMapNavi.strategyConvert(
				gNavStageInfo.navStrategy.avoidCongestion, 
				gNavStageInfo.navStrategy.noHightspeed, 
				gNavStageInfo.navStrategy.noCost,
				gNavStageInfo.navStrategy.highspeedFirst, true);
		Log.d(TAG, "[restoreNavStage] strategyFlag=" + strategyFlag);
		// A negative flag skips the recalculation without any report to the caller.
		if (strategyFlag >= 0) {
			List<NaviLatLng> endPointList = new ArrayList<NaviLatLng>();
			endPointList.add(gNavStageInfo.endPoint);
			// Only the saved end point and strategy are passed; the saved start point is not used
			// here.
			aMapNavi.calculateDriveRoute(endPointList, null, strategyFlag);
		}
	}
	
	public static void setNavStageStatus(boolean flag) {
    	Log.d(TAG, "[setNavStageStatus] flag=" + flag + " gNavStageInfo=" + gNavStageInfo);
    	// Before any save there is no snapshot, so the flag is dropped.
    	if (gNavStageInfo != null) {
    		gNavStageInfo.stageStatus = flag;
    	}
	}
	
	public static boolean isNeedRestoreStage() {
		return (gNavStageInfo != null && gNavStageInfo.stageStatus);
	}
	
	public static void clearNavStage() {
    	Log.d(TAG, "[clearNavStage]");
    	gNavStageInfo = null;
	}
	
	public static class NavStageInfo {
		/* 起点 */
		public NaviLatLng startPoint;
		/* 终点 */
		public NaviLatLng endPoint;
		/** 导航策略 */
		public NavStrategyChoice navStrategy;
		/** AMAP导航引擎类型 */
		public int engineType;
		/** 记录当前退出阶段的状态，为true时需要恢复 */
		public boolean stageStatus = false;
	}
}
