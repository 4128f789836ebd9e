/*
 * Tracks one navigation trip as a START, DOING, END status sequence in a single shared instance.
 * beginUploadNavinfo closes any trip still open and starts a new one with a clock-based id.
 * uploadNavInfo stamps each point START on the first report after a reset and DOING afterwards.
 * stopUploadNavInfo sends a final END point carrying the last total distance, then resets. The
 * private _uploadNavInfo drops points arriving within one second of the last accepted one and ends
 * the trip when a DOING point reports remaining equal to total distance.
 */
package com.draroren.carassist.bt.nav.route;

import android.content.Context;
import android.util.Log;

public class NavRouteStatis {
	//日志控制
	private static final String TAG = NavRouteStatis.class.getSimpleName();
	//单例实例
	private static NavRouteStatis instance;
	//上次上传时间
	private long mLastUploadTime;
	//导航总距离
	private int mTotalDistance;
	//当前上报状态，区分该次导航是否为第一次上传
	private String mStatus;
	//导航ID
	private String mNavId;
	//最小上传周期-1s
	private static final int MIN_UPLOAD_INTERVAL = 1;

	private static final String STATUS_START = "START";
	private static final String STATUS_DOING = "DOING";
	private static final String STATUS_END = "END";

	private NavRouteStatis(Context context) {
		reset();
	}

	private void reset() {
		// -1 means no point has been accepted yet: uploadNavInfo reads it to choose START, and
		// _uploadNavInfo reads it to skip the interval check.
		mLastUploadTime = -1;
		mTotalDistance = 0;
	}
	
	public static synchronized NavRouteStatis getInstance(Context context) {
		if (instance == null) {
			instance = new NavRouteStatis(context);
		}
		
		return instance;
	}
	
	/**
	 * 开始导航，准备上传导航信息
	 * 
	 */
	public void beginUploadNavinfo() {
		Log.d(TAG, "[beginUploadNavinfo]");
		
		//若上次已有上报，则结束掉上一个行程
		if (mLastUploadTime > 0) {
			stopUploadNavInfo();
		}
		
		reset();
		
		mStatus = STATUS_START;
		mNavId = getNavId();
	}
	
	private String getNavId() {
		return String.valueOf(System.currentTimeMillis());
	}
	
	
	/**
	 * 结束一次导航，导航结束，清空信息，并重置上一次上报时间
	 */
	public void stopUploadNavInfo() {
		//已是结束状态，就不处理上报操作
		if (mStatus == null || mStatus.equals(STATUS_END)) {
			Log.v(TAG, "[stopUploadNavInfo] current status has been STATUS_END");
			return;
		}
		
		NavPoint point = new NavPoint();
		//上报STOP标记
		point.status = STATUS_END;
		//使用上次上报的totalDistance
		point.totalDistance = mTotalDistance;

		// An END point is exempt from the one-second check in _uploadNavInfo, so it is handled
		// even right after a DOING point.
		_uploadNavInfo(point);
		
		mStatus = STATUS_END;
		//复位各参数
		reset();
	}
	
	
	/**
	 * 上传导航信息
	 * 
	 * @param point
	 */
	public void uploadNavInfo(NavPoint point) {
		if (point == null) {
			return;
		}
		
		mTotalDistance = point.totalDistance;
		
		// After any reset the next point starts a new trip with a fresh id, even without a call to
		// beginUploadNavinfo.
		if (mLastUploadTime == -1) {
			mStatus = STATUS_START;
			mNavId = getNavId();
		} else {
			mStatus = STATUS_DOING;
		}
		
		point.status = mStatus;
		_uploadNavInfo(point);
	}
	
	private void _uploadNavInfo(NavPoint point) {
		if (point == null) {
			return;
		}
		if (mLastUploadTime != -1
				&& !point.status.equals(STATUS_END)) {
			long elapse = System.currentTimeMillis() - mLastUploadTime;
			// elapse/1000 truncates: 800 ms gives 0 and the point is dropped, while 1500 ms gives
			// 1 and the point passes.
			if (elapse/1000 < MIN_UPLOAD_INTERVAL) {
				//仅当上次上传时间启用且本次不是上传导航结束信息且与上传间隔小于指定时间，则抛弃
				Log.v(TAG, "[uploadNavInfo] upload elapse is less than MIN_UPLOAD_INTERVAL[" + MIN_UPLOAD_INTERVAL + "s]");
				return;
			}
		}

		// For example, remain and total both 12000 on a DOING point ends the trip through
		// stopUploadNavInfo, which resets mLastUploadTime to -1.
		if (mStatus.equals(STATUS_DOING)) {
			//非第一次上传，才判断
			if (point.remainDistance == point.totalDistance) {
				Log.d(TAG, "[uploadNavInfo] remainDistance==totalDistance");
				//停止导航，并结束掉该行程
				stopUploadNavInfo();
				return;
			}
		}
		
		// Only accepted points move the reference time for the interval check.
		mLastUploadTime = System.currentTimeMillis();
	}

	public static class NavPoint {
		/** 纬度 */
		public double latitude;
		/** 经度 */
		public double longitude;
		/** 剩余距离 */
		public int remainDistance;
		/** 当前车速 */
		public int speed;
		/** 总的距离  */
		public int totalDistance;
		/** 上报状态：START、DOING、END */
		public String status;
	}
}
