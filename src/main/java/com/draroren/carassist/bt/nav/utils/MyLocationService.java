/*
 * A started service that takes one location fix and then stops itself. Each start command creates
 * a MyLocationHelper and begins locating. On the first callback with error code 0, it stops
 * location, logs the fix, and passes the coordinates, address, city and the current time to
 * VoiceManager. Any other result stops the service without reporting anything.
 */
package com.draroren.carassist.bt.nav.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.draroren.carassist.bt.nav.map.MyLocationHelper;
import com.draroren.carassist.bt.voice.VoiceManager;

public class MyLocationService extends Service{
    private final String TAG = "MyLocationService";

    public MyLocationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; returning null refuses bind requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command creates its own helper, so repeated starts each begin a separate
        // location request.
        final MyLocationHelper myLocationHelper = new MyLocationHelper(this);

        myLocationHelper.setLocationListener(new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A null location or a non-zero error code counts as failure and goes to the else
                // branch.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    Log.v(TAG, "定位成功. city=" + aMapLocation.getCity()
                            + " 定位类型" + aMapLocation.getLocationType() + " 提供者" + aMapLocation.getProvider() + " 地址:" + aMapLocation.getAddress());

                    myLocationHelper.stopLocation();
                    VoiceManager.INSTANCE.updateLocation(aMapLocation.getLatitude(), aMapLocation.getLongitude(),
                            aMapLocation.getAddress(), aMapLocation.getCity(), System.currentTimeMillis());

                    MyLocationService.this.stopSelf();
                } else {
                    MyLocationService.this.stopSelf();

                }
            }
        });

        myLocationHelper.startLocation();
        // START_NOT_STICKY means the system will not recreate the service if it is killed before a
        // fix arrives.
        return START_NOT_STICKY;
    }
}
