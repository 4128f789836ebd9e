package com.draroren.carassist.bt.common.util.net.devwiki.permission.jumpactivirty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's page of the system settings, where its permissions are granted.
 */
public class JumpAllPermission implements JumpPermission {
    private final Activity activity;

    public JumpAllPermission(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void goPage() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
