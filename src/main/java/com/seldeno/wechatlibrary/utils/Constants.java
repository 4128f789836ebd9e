/*
 * Holds shared static values: the external storage root path, a base URL and a key.
 */
package com.seldeno.wechatlibrary.utils;

import android.os.Environment;

public class Constants {

    public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().toString();

    public static final String BASE_URL = "http://api.example/";

    public static final String KEY = "YOUR_KEY";


}
