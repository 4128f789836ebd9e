/*
 * Decodes a resource into a full-size Bitmap; BitmapFactory returns null when the resource cannot
 * be decoded.
 */
package com.draroren.carassist.bt.nav.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {
    /**
     * 从资源加载位图
     */
    public static Bitmap loadBitmapFromResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
