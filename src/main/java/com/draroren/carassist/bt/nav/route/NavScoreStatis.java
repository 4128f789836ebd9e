/*
 * Measures distance driven during navigation. It remembers the first remaining distance reported
 * while the car is moving and subtracts each later remaining distance from that baseline.
 * onStartNav and onEndNav clear the baseline. getInstance keeps one instance but replaces it
 * whenever a different Context object is passed, which also discards the baseline.
 */
package com.draroren.carassist.bt.nav.route;

import android.content.Context;
import android.util.Log;

import com.amap.api.navi.model.NaviInfo;
import com.draroren.carassist.bt.common.user.UserManager;

/**
 * 导航行驶距离统计
 * 
 */
public class NavScoreStatis {
	//日志控制
	private static final String TAG = NavScoreStatis.class.getSimpleName();
	private static NavScoreStatis instance;
	//首次记录的剩余距离，未记录时为负值
	private int mFirstRemainDistance;
	private boolean mIsUploaded;
	/** 距离阈值 */
	private static final int DISTANCE_THRESHOLD = 500;
	private Context mContext;
	
	private NavScoreStatis(Context context) {
		this.mContext = context;
		reset();
    }

	private void reset() {
		mFirstRemainDistance = -1;
		mIsUploaded = false;
	}

    public Context getContext() {
        return mContext;
    }

	public static synchronized NavScoreStatis getInstance(Context context) {
		if (instance == null || instance.getContext() != context) {
			instance = new NavScoreStatis(context);
		}
		
		return instance;
	}
	
	/**
	 * 开始导航
	 */
	public void onStartNav() {
		Log.d(TAG, "[onStartNav]");
		reset();
	}
	
	/**
	 * 结束导航
	 */
	public void onEndNav() {
		Log.d(TAG, "[onEndNav]");
		reset();
	}
	
	/**
	 * 导航路径信息更新
	 * 
	 * @param naviInfo
	 */
	public void onNavInfoUpdate(NaviInfo naviInfo) {
		if (naviInfo == null)
			return;
		
		// Updates at zero speed are ignored, so the baseline comes from the first moving update.
		if (naviInfo.getCurrentSpeed() == 0) {
			return;
		}

		if (mFirstRemainDistance < 0) {
			mFirstRemainDistance = naviInfo.getPathRetainDistance();
		} else {
			// A baseline of 8000 m and a current 6500 m give 1500 m driven; the result is only
			// logged.
			int driveDistance = mFirstRemainDistance - naviInfo.getPathRetainDistance();
			Log.d(TAG, "[onNavInfoUpdate] driveDistance=" + driveDistance + " isUploaded=" + mIsUploaded + " lastRemainDis=" + mFirstRemainDistance);
		}
	}

	private String getUserId() {
        return UserManager.INSTANCE.getUser().getUuid();
    }
}
