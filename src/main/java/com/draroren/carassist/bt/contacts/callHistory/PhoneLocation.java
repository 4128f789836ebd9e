/*
 * Looks up a phone number's location in a bundled SQLite database, which is first copied out of
 * the app assets into private storage. loadLocationDB does the copy on a new thread and calls back
 * only when the file is ready. After that, queryLocation opens the file read-only for each lookup.
 * Callers should wait for the callback, since queryLocation does not check isCanQuery.
 * getPackageName is separate and inspects running processes through reflection.
 */
package com.draroren.carassist.bt.contacts.callHistory;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

//根据手机号查询归属地单例类
public class PhoneLocation {
    private final static String TAG = "PhoneLocation";
    /**
     * Created on the first getInstance call and kept for the life of the process, holding the
     * first Context passed; later contexts are ignored.
     */
    private static PhoneLocation mInstance;
    private Context mContext = null;
    private String dbName;
    /**
     * Set by the loader thread; true only after the database file exists with content or has just
     * been copied.
     */
    private boolean isCanQuery;

    /**
     * 回调接口
     */
    public interface PhoneLocationCallback {
        void onPhoneLocationReady();
    }

    /**
     * 获取单例对象
     *
     * @param context
     */
    synchronized public static PhoneLocation getInstance(Context context) {
        if (mInstance == null)
            mInstance = new PhoneLocation(context);
        return mInstance;
    }

    /**
     * 初始化数据库文件名
     *
     * @param context
     */
    private PhoneLocation(Context context) {
        mContext = context;
        dbName = "callHomeDB.db";
        isCanQuery = false;
    }

    /**
     * 加载数据库到文件夹
     */
    public void loadLocationDB(PhoneLocationCallback phoneLocInterface) {
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = new File(mContext.getFilesDir(), dbName);
                    // A missing or zero-length file triggers the copy, so an emptied file is
                    // restored on the next load, while any non-empty file is used as is.
                    if (!file.exists() || file.length() <= 0) {
                        try (InputStream is = mContext.getAssets().open(dbName);
                             FileOutputStream fos = mContext.openFileOutput(dbName + ".tmp", Context.MODE_PRIVATE)) {
                            byte[] buffer = new byte[1024];
                            int len = -1;
                            while ((len = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                        }
                        // The copy is written under a temporary name and renamed once complete.
                        if (!new File(mContext.getFilesDir(), dbName + ".tmp").renameTo(file)) {
                            // A failed rename becomes an exception, so the catch below clears
                            // isCanQuery and no callback fires.
                            throw new IOException("rename of copied db failed");
                        }
                        Log.i(TAG, "phone location db[" + dbName + "] copied is success!");
                        isCanQuery = true;

                    } else {
                        Log.i(TAG, "phone location db[" + dbName + "] is existed");
                        isCanQuery = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "phone location db[" + dbName + "] copied is failed");
                    isCanQuery = false;
                }
                // The callback runs on this worker thread, not the UI thread, and is skipped on
                // failure, so callers get no signal that loading failed.
                if (isCanQuery && phoneLocInterface != null) {
                    phoneLocInterface.onPhoneLocationReady();
                }
            }
        }.start();
    }

    /**
     * 是否可以查询归属地
     * @return
     */
    public boolean isCanQuery() {
        return isCanQuery;
    }
    /**
     * 查询号码的归属地
     */
    public String queryLocation(String phoneNumber) {

        // Numbers shorter than 7 characters return empty. The first 7 characters form the lookup
        // key, e.g. "13812345678" queries _id "1381234".
        if (phoneNumber.length() < 7) return "";
        String packageName=mContext.getPackageName();
        if(packageName.isEmpty()){
            Log.e(TAG,"[queryLocation] get package name fail.");
            return "";
        }
        Log.v(TAG, "phoneNumber=" + phoneNumber);
        String location = "";
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            String dbPath = new File(mContext.getFilesDir(), dbName).getPath();
            // The database is opened and closed on every call, so no connection is held between
            // lookups.
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            cursor = database.rawQuery("select * from mob_location where _id = ?", new String[]{phoneNumber.substring(0, 7)});
            if (cursor.moveToNext()) {
                location = cursor.getString(1);
            }
            if (!TextUtils.isEmpty(location)) {
                // Only the text before the first space in column 1 is kept, e.g. "A B" becomes
                // "A".
                location = location.split(" ")[0];
            }

            cursor.close();
            database.close();
            return location;
        } catch (Exception e) {
            // Any failure, including a missing file or table, returns an empty string after
            // closing whatever was opened.
            Log.e(TAG, "[queryLocation] it's happen error.err=" + e.toString());
            if (cursor != null) cursor.close();
            if (database != null) database.close();
            return "";
        }

    }

    public static String getPackageName(Context context) {

        Field processStateField = null;
        try {
            // processState is read through reflection; if the field cannot be found or read, the
            // catch makes the method return an empty string.
            processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");

            List processList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();

            Iterator iterator = processList.iterator();

            while (iterator.hasNext()) {

                ActivityManager.RunningAppProcessInfo process = (ActivityManager.RunningAppProcessInfo)
                        (iterator.next());

                //PROCESS_STATE_TOP的值 = 2
                if (process.importance == 100 && processStateField.getInt(process) == 2) {
                    //pkgList[0]就是当前APP的包名
                    String packageName = process.pkgList[0];
                    // Returns the first package of the first process that passes both checks; if
                    // none matches, the result is empty.
                    return packageName;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return "";
    }
}
