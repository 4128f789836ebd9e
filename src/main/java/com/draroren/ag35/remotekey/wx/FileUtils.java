package com.draroren.ag35.remotekey.wx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image files and their Base64 form for the WeChat messages.
 */
public class FileUtils {

    /**
     * Decodes the image file at path; null when the path is empty, missing or not an image.
     */
    public static Bitmap getBitmap(String path) throws IOException {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * The bitmap as JPEG of the given quality (0-100), in Base64 without line breaks.
     */
    public static String bitmap2String(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
