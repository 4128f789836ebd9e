package cn.eltalor.carassist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.tencent.qqmusic.third.api.QQMusicApiService;
import com.tencent.qqmusic.third.api.contract.IQQMusicApi;

import org.robolectric.Robolectric;

/**
 * The host's part for QQ Music, as a phone that has it: the package com.tencent.qqmusic is
 * installed (a version the app accepts) and the app's bind intent reaches the stand-in's binder.
 */
public final class QQMusicTestSupport {
    public static final String PACKAGE = "com.tencent.qqmusic";

    private QQMusicTestSupport() {
    }

    /** Installs QQ Music; returns its API as the user's side sees it. */
    public static IQQMusicApi install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionName = "10.1.0";
        info.versionCode = 1300;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent bind = new Intent("com.tencent.qqmusic.third.api.QQMusicApiService").setPackage(PACKAGE);
        IBinder binder = Robolectric.buildService(QQMusicApiService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PACKAGE, QQMusicApiService.class.getName()), binder);
        return IQQMusicApi.Stub.asInterface(binder);
    }
}
