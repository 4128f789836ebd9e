// Stand-in for the speech SDK's file helper (not served).
package com.quavador.common;

import android.content.Context;

import java.io.File;

public class FileUtil {
    public FileUtil(Context context) {
    }

    public boolean createFileDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
