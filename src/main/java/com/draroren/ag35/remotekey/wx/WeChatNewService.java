package com.draroren.ag35.remotekey.wx;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The long-running service the main screen starts for the WeChat bridge, so the process stays alive to receive
 * WeChat's notifications and the bridge's callbacks (see WeChatManager). It binds nothing.
 */
public class WeChatNewService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
