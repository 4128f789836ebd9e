/*
 * Offers static insert, delete, update and query helpers for CommTrackBean rows. Each helper
 * fetches the CommTrackBeanDao from the DaoSession that DbManager returns for the given Context.
 * Writes pass straight through to greenDAO. Queries build a QueryBuilder, filter on user id, type
 * or source, and sort newest first by lastPlayTime. No state is kept here, so every call goes back
 * to DbManager for its session.
 */
package com.draroren.ag35.remotekey.multimedia.greendao.db;

import android.content.Context;

import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;
import com.draroren.ag35.remotekey.multimedia.greendao.CommTrackBeanDao;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * 功能描述：通用轨道曲目增删改查类
 */
public class CommTrackDaoOpe {

    //插入
    public static void insertData(Context context, CommTrackBean bean) {
        // Plain insert: if a bean's key already exists, SQLite rejects it with a constraint error.
        // Use saveData to overwrite instead.
        DbManager.getDaoSession(context).getCommTrackBeanDao().insert(bean);
    }

    public static void insertData(Context context, List<CommTrackBean> bean) {
        // A null or empty list is skipped. Otherwise all beans go in within one transaction, so a
        // single failure rolls back the whole batch.
        if(bean != null && bean.size() > 0) {
        	DbManager.getDaoSession(context).getCommTrackBeanDao().insertInTx(bean);
        }
    }
    //插入，id存在就替换
    public static void saveData(Context context, CommTrackBean bean) {
        // Inserts the bean, or overwrites the existing row with the same primary key.
        DbManager.getDaoSession(context).getCommTrackBeanDao().insertOrReplace(bean);
    }

    //删除
    public static void deleteData(Context context, List<CommTrackBean> bean) {
        // Deletes every listed bean inside one transaction, matching each by its key.
        DbManager.getDaoSession(context).getCommTrackBeanDao().deleteInTx(bean);
    }
    public static void deleteData(Context context, CommTrackBean bean){
        DbManager.getDaoSession(context).getCommTrackBeanDao().delete(bean);
    }
    public static void deleteByKeyData(Context context,String key){
        // Removes the row by primary key alone, without loading the bean first.
        DbManager.getDaoSession(context).getCommTrackBeanDao().deleteByKey(key);

    }
    public static void deleteAllData(Context context){
        DbManager.getDaoSession(context).getCommTrackBeanDao().deleteAll();

    }

    //更新
    public static void updateData(Context context,CommTrackBean bean){
        // Rewrites the row that has the bean's primary key, so the key must already be set.
        DbManager.getDaoSession(context).getCommTrackBeanDao().update(bean);
    }
    public static List<CommTrackBean> queryAll(Context context) {
        // There is no filter and no ordering, so rows come back in whatever order SQLite yields.
        QueryBuilder<CommTrackBean> qb=DbManager.getDaoSession(context).getCommTrackBeanDao().queryBuilder();
        Query<CommTrackBean> query=qb.build();
        List<CommTrackBean> list= query.list();
        return list;
    }
    public static List<CommTrackBean> queryAllByUserIdAndType(Context context,String UserId,String type,String source) {
        QueryBuilder<CommTrackBean> qb=DbManager.getDaoSession(context).getCommTrackBeanDao().queryBuilder();
        // Conditions passed to one where call are joined with AND, so a row must match user, type
        // and source. Results come back most recently played first.
        qb.where(CommTrackBeanDao.Properties.UserId.eq(UserId),
                CommTrackBeanDao.Properties.Type.eq(type),
                CommTrackBeanDao.Properties.Source.eq(source)).orderDesc(CommTrackBeanDao.Properties.LastPlayTime);
        List<CommTrackBean> list= qb.list();
        return list;
    }
    public static List<CommTrackBean> queryAllByUserIdAndType(Context context,String UserId,String type) {
        QueryBuilder<CommTrackBean> qb=DbManager.getDaoSession(context).getCommTrackBeanDao().queryBuilder();
        // Same as the three-argument form, but without the source filter.
        qb.where(CommTrackBeanDao.Properties.UserId.eq(UserId),
                CommTrackBeanDao.Properties.Type.eq(type)).orderDesc(CommTrackBeanDao.Properties.LastPlayTime);
        List<CommTrackBean> list= qb.list();
        return list;
    }
    public static List<CommTrackBean> queryAllByUserId(Context context,String UserId) {
        QueryBuilder<CommTrackBean> qb=DbManager.getDaoSession(context).getCommTrackBeanDao().queryBuilder();
        // Returns every type for the user except the literal "广播", newest first.
        qb.where(CommTrackBeanDao.Properties.UserId.eq(UserId),
                CommTrackBeanDao.Properties.Type.notEq("广播")
                ).orderDesc(CommTrackBeanDao.Properties.LastPlayTime);
        List<CommTrackBean> list= qb.list();
        return list;
    }

    public static List<CommTrackBean> queryPaging(int pageSize ,int pageNo,Context context) {
        QueryBuilder<CommTrackBean> qb=DbManager.getDaoSession(context).getCommTrackBeanDao().queryBuilder();
        // pageNo counts from zero across all users. For example, pageSize 20 and pageNo 2 skip 40
        // rows and return rows 41 to 60 by recency.
        Query<CommTrackBean> query = qb.orderDesc(CommTrackBeanDao.Properties.LastPlayTime).offset(pageNo * pageSize).limit(pageSize).build();
        List<CommTrackBean> list= query.list();
        return list;
    }

    public static List<CommTrackBean> queryOldData(Context context,String UserId,String type,String source) {
        QueryBuilder<CommTrackBean> qb=DbManager.getDaoSession(context).getCommTrackBeanDao().queryBuilder();
        // Skips the 50 most recent matches and returns at most the next 50, which are ranks 51 to
        // 100. With 70 matches it yields 20; with 50 or fewer it yields an empty list.
        qb.where(CommTrackBeanDao.Properties.UserId.eq(UserId),
                CommTrackBeanDao.Properties.Type.eq(type),
                CommTrackBeanDao.Properties.Source.eq(source)).orderDesc(CommTrackBeanDao.Properties.LastPlayTime).offset(50).limit(50);

        List<CommTrackBean> list= qb.list();
        return list;
    }

}
