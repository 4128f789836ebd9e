/*
 * Offers static insert, delete, update and query helpers for SimpleRadioHistoryBean rows. They
 * work through the SimpleRadioHistoryBeanDao in the DaoSession that DbManager returns for a
 * Context. Rows are keyed by the userandRadioId string, so the insert, save, update and delete
 * helpers all act on that key. Queries filter by user id and source and order newest first by
 * lastPlayTime.
 */
package com.draroren.ag35.remotekey.multimedia.greendao.db;

import android.content.Context;

import com.draroren.ag35.remotekey.multimedia.bean.SimpleRadioHistoryBean;
import com.draroren.ag35.remotekey.multimedia.greendao.SimpleRadioHistoryBeanDao;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * 功能描述：电台播放历史增删改查类
 */
public class SimpleRadioHistoryDaoOpe {

    //插入
    public static void insertData(Context context, SimpleRadioHistoryBean bean) {
        // Fails if a row with the same userandRadioId already exists; saveData replaces it
        // instead.
        DbManager.getDaoSession(context).getSimpleRadioHistoryBeanDao().insert(bean);
    }

    public static void insertData(Context context, List<SimpleRadioHistoryBean> bean) {
        // Skips null or empty lists; otherwise inserts all beans in one transaction.
        if(bean != null && bean.size() > 0) {
        	DbManager.getDaoSession(context).getSimpleRadioHistoryBeanDao().insertInTx(bean);
        }
    }
    //插入，id存在就替换
    public static void saveData(Context context, SimpleRadioHistoryBean bean) {
        // Insert-or-replace on userandRadioId, so saving the same key again overwrites its row,
        // including lastPlayTime.
        DbManager.getDaoSession(context).getSimpleRadioHistoryBeanDao().insertOrReplace(bean);
    }

    //删除
    public static void deleteData(Context context, List<SimpleRadioHistoryBean> bean) {
        // Deletes each listed bean by its userandRadioId, all in one transaction.
        DbManager.getDaoSession(context).getSimpleRadioHistoryBeanDao().deleteInTx(bean);
    }
    public static void deleteData(Context context, SimpleRadioHistoryBean bean){
        DbManager.getDaoSession(context).getSimpleRadioHistoryBeanDao().delete(bean);
    }
    public static void deleteByKeyData(Context context,String key){
        // The key is a userandRadioId value; a key with no matching row deletes nothing.
        DbManager.getDaoSession(context).getSimpleRadioHistoryBeanDao().deleteByKey(key);

    }
    public static void deleteAllData(Context context){
        // Empties the whole table, for every user.
        DbManager.getDaoSession(context).getSimpleRadioHistoryBeanDao().deleteAll();

    }

    //更新
    public static void updateData(Context context,SimpleRadioHistoryBean bean){
        // Matches on userandRadioId, so the bean's key must be set.
        DbManager.getDaoSession(context).getSimpleRadioHistoryBeanDao().update(bean);
    }
    
    public static List<SimpleRadioHistoryBean> queryAll(Context context) {
        // Unfiltered and unordered.
        QueryBuilder<SimpleRadioHistoryBean> qb=DbManager.getDaoSession(context).getSimpleRadioHistoryBeanDao().queryBuilder();
        Query<SimpleRadioHistoryBean> query=qb.build();
        List<SimpleRadioHistoryBean> list= query.list();
        return list;
    }
    public static List<SimpleRadioHistoryBean> queryAllByUserIdAndType(Context context,String UserId,String source) {
        QueryBuilder<SimpleRadioHistoryBean> qb=DbManager.getDaoSession(context).getSimpleRadioHistoryBeanDao().queryBuilder();
        // The two conditions, user id and source, are joined with AND, and results come back
        // newest first. This table has no type column to filter on.
        qb.where(SimpleRadioHistoryBeanDao.Properties.UserId.eq(UserId),
        		SimpleRadioHistoryBeanDao.Properties.Source.eq(source)).orderDesc(SimpleRadioHistoryBeanDao.Properties.LastPlayTime);
        List<SimpleRadioHistoryBean> list= qb.list();
        return list;
    }

    public static List<SimpleRadioHistoryBean> queryPaging(int pageSize ,int pageNo,Context context) {
        QueryBuilder<SimpleRadioHistoryBean> qb=DbManager.getDaoSession(context).getSimpleRadioHistoryBeanDao().queryBuilder();
        // Zero-based pages across all users. For example, pageSize 10 and pageNo 1 return rows 11
        // to 20.
        Query<SimpleRadioHistoryBean> query = qb.orderDesc(SimpleRadioHistoryBeanDao.Properties.LastPlayTime).offset(pageNo * pageSize).limit(pageSize).build();
        List<SimpleRadioHistoryBean> list= query.list();
        return list;
    }

    public static List<SimpleRadioHistoryBean> queryOldData(Context context,String UserId,String source) {
        QueryBuilder<SimpleRadioHistoryBean> qb=DbManager.getDaoSession(context).getSimpleRadioHistoryBeanDao().queryBuilder();
        // Skips the 10 newest matches and returns up to 10 more, which are ranks 11 to 20. With 15
        // matches it returns 5.
        qb.where(SimpleRadioHistoryBeanDao.Properties.UserId.eq(UserId),SimpleRadioHistoryBeanDao.Properties.Source.eq(source)).orderDesc(SimpleRadioHistoryBeanDao.Properties.LastPlayTime).offset(10).limit(10);

        List<SimpleRadioHistoryBean> list= qb.list();
        return list;
    }

}
