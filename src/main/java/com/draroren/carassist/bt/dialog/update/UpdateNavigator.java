/*
 * Hands a download URL to whichever app handles ACTION_VIEW for it. A null activity or empty URL
 * does nothing, and a device with no matching app only logs the exception.
 */
package com.draroren.carassist.bt.dialog.update;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens the new version's download address outside the app (browser or store).
 */
public class UpdateNavigator {

    public static void navigate(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
