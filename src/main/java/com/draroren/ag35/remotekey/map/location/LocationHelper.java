/*
 * Wraps one AMap location client in a lazily created, process-wide instance and forwards
 * successful fixes to a single registered callback. getInstance builds the instance. Its
 * constructor creates the listener first, then initLocation attaches that listener to a new client
 * configured by getDefaultOption. startLocation and stopLocation drive the client, and each fix
 * arrives in onLocationChanged, which passes it on only when its error code is 0 and a callback is
 * set. destroy detaches the listener, destroys the client and clears the shared instance, so the
 * next getInstance call builds a fresh one.
 */
package com.draroren.ag35.remotekey.map.location;

import android.content.Context;
import android.util.Log;

import com.StringDecoder;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * <p>description：高德定位工具类
 */
public class LocationHelper {
    private final String TAG = "";
    /**
     * Shared instance; it is null before the first getInstance call and again after destroy.
     */
    private static LocationHelper sLocationHelper;
    private AMapLocationClient locationClient;
    private AMapLocationListener locationListener;
    /**
     * Only one callback is held at a time, so a new registration replaces the previous one.
     */
    private LocationCallBack locationCallBack;

    private LocationHelper(Context con) {
        locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (locationCallBack != null) {
                        // A fix with a nonzero error code is logged together with that code and is
                        // not forwarded.
                        if (aMapLocation.getErrorCode() == 0) {
                            //回调定位结果
                            locationCallBack.callBack(aMapLocation);
                        } else {
                            Log.e(TAG, StringDecoder.decode(new byte[]{}, "") + aMapLocation.getErrorCode());
                        }
                    }
                } else {
                    Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
                }
            }
        };
        // This must run after the listener is assigned, because initLocation hands
        // locationListener to the client; the client is given the application context rather than
        // the caller's context.
        initLocation(con.getApplicationContext());
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static LocationHelper getInstance(Context context) {
        if (sLocationHelper == null) {
            synchronized (LocationHelper.class) {
                // The second check inside the lock means two threads that both pass the first
                // check still create only one instance.
                if (sLocationHelper == null) {
                    sLocationHelper = new LocationHelper(context);
                }
            }
        }

        return sLocationHelper;
    }

    /**
     * 销毁定位客户端并释放单例
     */
    public static void destroy() {
        if (sLocationHelper != null) {
            if (sLocationHelper.locationClient != null) {
                //关闭定位
                sLocationHelper.locationClient.unRegisterLocationListener(sLocationHelper.locationListener);
                sLocationHelper.locationClient.onDestroy();
                sLocationHelper.locationClient = null;
            }
            // With the static reference cleared, the next getInstance call creates a new client
            // and listener.
            sLocationHelper.locationCallBack = null;
            sLocationHelper = null;
        }
    }


    private void initLocation(Context con) {
        locationClient = new AMapLocationClient(con);
        locationClient.setLocationOption(getDefaultOption());
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setGpsFirst(false);//设置是否gps优先
        option.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        option.setInterval(60000);//设置定位间隔为60秒
        option.setNeedAddress(true);//设置是否返回逆地址信息
        // Since setOnceLocation is false, the client keeps delivering fixes every 60000 ms until
        // stopLocation is called.
        option.setOnceLocation(false);//设置是否单次定位
        option.setOnceLocationLatest(false);//设置是否等待wifi刷新
        // setLocationProtocol is a static call, so it applies to the option class as a whole and
        // not only to this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        option.setSensorEnable(false);//设置是否使用传感器
        option.setWifiScan(true); //设置是否开启wifi扫描
        option.setLocationCacheEnable(true); //设置是否使用缓存定位
        option.setMockEnable(false); //设置是否允许模拟位置
        return option;
    }

    /**
     * 获取定位
     */
    public void startLocation() {
        // Stopping a client that is already running makes a repeated call restart it instead of
        // leaving it in its current cycle.
        if (locationClient.isStarted()) {
            locationClient.stopLocation();
        }
        locationClient.startLocation();
    }

    /**
     * 关闭定位
     */
    public void stopLocation() {
        locationClient.stopLocation();
    }

    /**
     * 获取最后一次定位结果
     */
    public AMapLocation getLastKnownLocation() {
        return locationClient.getLastKnownLocation();
    }

    /**
     * 结果回调接口
     */
    public interface LocationCallBack {
        void callBack(AMapLocation mapLocation);
    }

    /**
     * 注册定位回调接口
     */
    public void registerLocationCallBack(LocationCallBack callBack) {
        // A null argument is ignored and the current callback is kept; unRegisterLocationCallBack
        // is the only way to clear it.
        if (callBack != null) {
            locationCallBack = callBack;
        }
    }

    /**
     * 反注册定位回调接口
     */
    public void unRegisterLocationCallBack() {
        locationCallBack = null;
    }

}
