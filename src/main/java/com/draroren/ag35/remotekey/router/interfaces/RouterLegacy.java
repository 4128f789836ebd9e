package com.draroren.ag35.remotekey.router.interfaces;

import android.app.Activity;

/**
 * The older car-service screens, opened by number.
 */
public interface RouterLegacy {
    void carService(Activity activity, int type);
}
