/*
 * Lazily builds the one DaoSession of multimedia.db. synchronized keeps two threads from opening
 * two sessions, and the application context keeps the static helper from holding an activity.
 */
package com.draroren.ag35.remotekey.multimedia.greendao.db;

import android.content.Context;

import com.draroren.ag35.remotekey.multimedia.greendao.DaoMaster;
import com.draroren.ag35.remotekey.multimedia.greendao.DaoSession;

/**
 * Opens the multimedia database once and hands out its single DaoSession.
 */
public class DbManager {
    private static final String DB_NAME = "multimedia.db";
    private static DaoMaster.DevOpenHelper mDevOpenHelper;
    private static DaoMaster mDaoMaster;
    private static DaoSession mDaoSession;

    public static synchronized DaoSession getDaoSession(Context context) {
        if (mDaoSession == null) {
            if (mDevOpenHelper == null) {
                mDevOpenHelper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
            }
            // getWritableDb opens or creates the file and runs onCreate or onUpgrade before the
            // session exists.
            mDaoMaster = new DaoMaster(mDevOpenHelper.getWritableDb());
            mDaoSession = mDaoMaster.newSession();
        }
        return mDaoSession;
    }
}
