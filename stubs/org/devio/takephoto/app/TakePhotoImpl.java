// Stand-in for TakePhoto (org.devio.takephoto, com.github.devio:TakePhoto, not served): called members only.
package org.devio.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Receives a picture the user chose (request code {@link #REQUEST_PICK}), copies it into the
 * activity's cache and, when compression is on, re-encodes it as JPEG until it fits the limit.
 */
public class TakePhotoImpl implements TakePhoto {
    public static final int REQUEST_PICK = 1006;
    private static final String KEY_COMPRESS = "takephoto_compress_max";

    private final Activity activity;
    private final TakeResultListener listener;
    private CompressConfig compressConfig;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_COMPRESS)) {
            compressConfig = new CompressConfig.Builder().setMaxSize(savedInstanceState.getInt(KEY_COMPRESS)).create();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (compressConfig != null) outState.putInt(KEY_COMPRESS, compressConfig.getMaxSize());
    }

    /**
     * The showCompressDialog flag is ignored here, so no progress dialog ever appears, whereas the
     * TakePhoto library shows one while it compresses when the flag is true.
     */
    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK) return;
        if (resultCode != Activity.RESULT_OK) {
            if (listener != null) listener.takeCancel();
            return;
        }
        Uri uri = data != null ? data.getData() : null;
        TImage image = new TImage(uri != null ? uri.toString() : null);
        if (uri == null) {
            if (listener != null) listener.takeFail(TResult.of(image), "no picture");
            return;
        }
        try {
            File original = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(),
                    "takephoto_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(original)) {
                if (in == null) throw new java.io.IOException("cannot open " + uri);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
            image.setOriginalPath(original.getPath());
            image.setCompressPath(original.getPath());
            // This stub only lowers JPEG quality in steps of ten, from 90 down to 10, and keeps
            // the last result even if it is still over the limit. It does this on the calling
            // thread. The library's compressor can also shrink pixel size and does its work off
            // the main thread.
            if (compressConfig != null && original.length() > compressConfig.getMaxSize()) {
                Bitmap bitmap = BitmapFactory.decodeFile(original.getPath());
                if (bitmap == null) throw new java.io.IOException("not a picture");
                int quality = 90;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                do {
                    bytes.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
                    quality -= 10;
                } while (bytes.size() > compressConfig.getMaxSize() && quality > 5);
                File compressed = new File(original.getParentFile(), "compressed_" + original.getName());
                try (OutputStream out = new FileOutputStream(compressed)) {
                    bytes.writeTo(out);
                }
                image.setCompressPath(compressed.getPath());
                image.setCompressed(true);
            }
            if (listener != null) listener.takeSuccess(TResult.of(image));
        } catch (Exception e) {
            if (listener != null) listener.takeFail(TResult.of(image), e.getMessage());
        }
    }
}
