package com.draroren.ag35.remotekey.multimedia;

import android.app.Application;
import android.content.Intent;

import com.draroren.ag35.remotekey.multimedia.service.ExoplalyerService;
import com.draroren.ag35.remotekey.multimedia.service.XiMaPlayManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

/**
 * Holds the application for the multimedia module: sets up the audio catalogue SDK and shuts the
 * player and its service down.
 */
public class MusicplayerUtil {
    private static MusicplayerUtil instance;
    private Application application;

    public static synchronized MusicplayerUtil getInstance() {
        if (instance == null) {
            instance = new MusicplayerUtil();
        }
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /** Sets up the audio catalogue (喜马拉雅) requests. */
    public void initXimaLaya() {
        CommonRequest.getInstanse().init(application);
    }

    /** Releases the player (and its QQ Music link) and stops the playback service. */
    public void closeMusicService() {
        if (application == null) {
            return;
        }
        XiMaPlayManager.getInstance(application).destroy();
        application.stopService(new Intent(application, ExoplalyerService.class));
    }
}
