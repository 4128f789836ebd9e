package com.draroren.ag35.remotekey.router.interfaces;

import android.content.Context;

/**
 * Navigation module entry points.
 */
public interface RouterNav {
    void openNavSettings(Context context);
}
