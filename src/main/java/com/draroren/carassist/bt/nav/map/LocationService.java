/*
 * Bound service that requests a location fix about every five minutes and passes each successful
 * fix on to registered listeners. onCreate starts the first request. Each callback schedules the
 * next start on a Handler, forwards the fix only when the error code is success, and then stops
 * locating until the timer fires. onUnbind clears the handler and the helper, which ends the cycle
 * because the timer and any pending runnable check those fields for null. Clients reach the
 * service through LocationBinder and add or remove listeners on it.
 */
package com.draroren.carassist.bt.nav.map;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

public class LocationService extends Service {
	private static final String TAG = LocationService.class.getSimpleName();

    /**
     * The delay is 300000 ms, counted from the end of one callback to the next start.
     */
    private static final int GPS_ELAPSE_TIME = 5 * 60 * 1000;   // 5分钟
    private final IBinder mBinder = new LocationBinder();
    private AMapLocationListener mLocListener;
    private List<AMapLocationListener> mLocListenerList;
    private MyLocationHelper mLocHelper;
    private Handler mHandler;

	@Override
	public IBinder onBind(Intent intent) {
        Log.v(TAG, "[onBind]");
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
        Log.v(TAG, "[onUnbind]");

        // With the handler nulled, setNextLocationTimer does nothing; a runnable already posted
        // still runs but finds mLocHelper null.
        if (mHandler != null)
            mHandler = null;

        if (mLocHelper != null) {
            // The listener is detached before the stop, so the helper no longer references this
            // service's callback.
            mLocHelper.setLocationListener(null);
            mLocHelper.stopLocation();
            mLocHelper = null;
        }

		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
        Log.v(TAG, "[onCreate]");
		super.onCreate();
        init();
	}

    private void init() {
        mHandler = new Handler();
        mLocListenerList = new ArrayList<>();
        mLocHelper = new MyLocationHelper(this);
        mLocListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                Log.d(TAG, "[onLocationChanged]" + " aMapLocation=" + aMapLocation);
                // The timer is set before the error check, so a failed fix still schedules the
                // next attempt.
                setNextLocationTimer();
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS)
                    notifyAllListener(aMapLocation);
                // Stopping after every callback leaves each restart to the delayed runnable.
                mLocHelper.stopLocation();
            }
        };
        mLocHelper.setLocationListener(mLocListener);
        mLocHelper.startLocation();
    }

    /**
     * 设置下次获取位置信息的定时器
     */
    private void setNextLocationTimer() {
        if (mHandler == null)
            return;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLocHelper != null)
                    mLocHelper.startLocation();
            }
        }, GPS_ELAPSE_TIME);
    }

    /**
     * 通知各个监听者返回的位置信息
     * @param aMapLocation 定位结果
     */
    private void notifyAllListener(AMapLocation aMapLocation) {
        if (mLocListenerList == null)
            return;
        for (AMapLocationListener listener : mLocListenerList)
            listener.onLocationChanged(aMapLocation);
    }

    /**
     * The list accepts duplicates, so a listener added twice is called twice per fix; one remove
     * call takes out only one occurrence.
     */
    public void addLocationListener(AMapLocationListener listener) {
        if (mLocListenerList != null)
            mLocListenerList.add(listener);
    }

    public void removeLocationListener(AMapLocationListener listener) {
        if (mLocListenerList == null)
            return;
        mLocListenerList.remove(listener);
    }

	public class LocationBinder extends Binder {
		/**
		 * getService is package-private, so only classes in this package can reach the service
		 * through the binder.
		 */
		LocationService getService() {
			return LocationService.this;
		}
	}
}
