/*
 * Wraps one AMap location client per instance. The constructor builds the client with continuous
 * high-accuracy options, and setLocationListener swaps the callback. startLocation and
 * stopLocation drive the client, and onDestory releases it. After onDestory the client is null, so
 * every other method returns without doing anything.
 */
package com.draroren.carassist.bt.nav.map;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德定位：每个实例一个定位客户端，结果交给 setLocationListener 设置的监听器。
 * Modelled on ag35/remotekey/map/location/LocationHelper, without the singleton.
 */
public class MyLocationHelper {
    private AMapLocationClient locationClient;
    private AMapLocationListener locationListener;

    public MyLocationHelper(Context context) {
        // The application context keeps the client from holding on to the calling activity.
        locationClient = new AMapLocationClient(context.getApplicationContext());
        locationClient.setLocationOption(getDefaultOption());
    }

    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setGpsFirst(false);//设置是否gps优先
        option.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        option.setInterval(2000);//设置定位间隔为2秒
        option.setNeedAddress(true);//设置是否返回逆地址信息
        // With single-shot off, results keep arriving every 2 seconds, each with an address, until
        // stopLocation.
        option.setOnceLocation(false);//设置是否单次定位
        return option;
    }

    /**
     * 设置定位回调，替换之前的监听器
     */
    public void setLocationListener(AMapLocationListener listener) {
        if (locationClient == null) return;
        // The previous listener is unregistered first, so a replaced listener stops receiving
        // results.
        if (locationListener != null) {
            locationClient.unRegisterLocationListener(locationListener);
        }
        locationListener = listener;
        locationClient.setLocationListener(listener);
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        if (locationClient == null) return;
        // A running client is stopped first, so a second call restarts location instead of
        // overlapping the first.
        if (locationClient.isStarted()) {
            locationClient.stopLocation();
        }
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * 销毁定位客户端
     */
    public void onDestory() {
        if (locationClient != null) {
            if (locationListener != null) {
                locationClient.unRegisterLocationListener(locationListener);
            }
            locationClient.onDestroy();
            // Nulling the client marks the helper as destroyed; it cannot be restarted, and a new
            // instance is needed.
            locationClient = null;
        }
        locationListener = null;
    }
}
