/*
 * Keeps one ignored version name in a private preferences file: saveIgnoreVersion overwrites it
 * and isIgnoreVersion checks whether a given version matches it.
 */
package com.draroren.carassist.bt.common.update;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {
    private static final String PREFS_FILE = "xupdate_prefs";
    private static final String IGNORE_VERSION = "xupdate_ignore_version";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    public static void saveIgnoreVersion(Context context, String versionName) {
        getSP(context).edit().putString(IGNORE_VERSION, versionName).apply();
    }

    public static boolean isIgnoreVersion(Context context, String version) {
        // If no version is stored, the default empty value is compared, so a null argument returns
        // false instead of throwing.
        return getSP(context).getString(IGNORE_VERSION, "").equals(version);
    }
}
