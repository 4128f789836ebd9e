/*
 * Maps SimpleRadioHistoryBean objects to rows of the SIMPLE_RADIO_HISTORY_BEAN SQLite table for
 * greenDAO. The Properties ordinals, the CREATE TABLE column list, the bind positions and the
 * cursor reads all follow one column order, radioId through userandRadioId. So bind position n is
 * column n-1, and cursor column offset+n is property n. The text column USERAND_RADIO_ID is the
 * primary key, so keys come from the entity rather than from SQLite's rowid. readKey, getKey,
 * hasKey and the after-insert key callback all read that one field. AbstractDao calls these hooks
 * whenever the session inserts, updates, loads or deletes entities.
 */
package com.draroren.ag35.remotekey.multimedia.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.draroren.ag35.remotekey.multimedia.bean.SimpleRadioHistoryBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SimpleRadioHistoryBeanDao extends AbstractDao<SimpleRadioHistoryBean, String> {

    /**
     * The same table name is also written out in createTable and dropTable, so all three must
     * change together.
     */
    public static final String TABLENAME = "SIMPLE_RADIO_HISTORY_BEAN";

    /**
     * Properties of entity SimpleRadioHistoryBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal must match the column's place in createTable and in readEntity.
         */
        public final static Property RadioId = new Property(0, String.class, "radioId", false, "RADIO_ID");
        public final static Property RadioName = new Property(1, String.class, "radioName", false, "RADIO_NAME");
        public final static Property CaverPic = new Property(2, String.class, "caverPic", false, "CAVER_PIC");
        public final static Property Source = new Property(3, String.class, "source", false, "SOURCE");
        public final static Property UserId = new Property(4, String.class, "userId", false, "USER_ID");
        /**
         * Because the type is primitive long, the column is NOT NULL and the readers never
         * null-check it.
         */
        public final static Property LastPlayTime = new Property(5, long.class, "lastPlayTime", false, "LAST_PLAY_TIME");
        /**
         * This is the only property flagged as primary key, which is why the DAO's key type is
         * String.
         */
        public final static Property UserandRadioId = new Property(6, String.class, "userandRadioId", true, "USERAND_RADIO_ID");
    }


    /**
     * Builds the DAO from its config alone, with no session attached.
     */
    public SimpleRadioHistoryBeanDao(DaoConfig config) {
        super(config);
    }

    /**
     * Session-bound variant, used when the DAO belongs to a DaoSession.
     */
    public SimpleRadioHistoryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except LAST_PLAY_TIME and the key accepts NULL. The key is NOT NULL too, so
        // inserting an entity whose userandRadioId is null fails at the database.
        db.execSQL("CREATE TABLE " + constraint + "\"SIMPLE_RADIO_HISTORY_BEAN\" (" + //
                "\"RADIO_ID\" TEXT," + // 0: radioId
                "\"RADIO_NAME\" TEXT," + // 1: radioName
                "\"CAVER_PIC\" TEXT," + // 2: caverPic
                "\"SOURCE\" TEXT," + // 3: source
                "\"USER_ID\" TEXT," + // 4: userId
                "\"LAST_PLAY_TIME\" INTEGER NOT NULL ," + // 5: lastPlayTime
                "\"USERAND_RADIO_ID\" TEXT PRIMARY KEY NOT NULL );"); // 6: userandRadioId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is a no-op rather than an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SIMPLE_RADIO_HISTORY_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SimpleRadioHistoryBean entity) {
        // The statement is reused, and a null field is simply left unbound. Clearing first is what
        // makes that slot read as NULL instead of the previous entity's value.
        stmt.clearBindings();

        String radioId = entity.getRadioId();
        if (radioId != null) {
            stmt.bindString(1, radioId);
        }

        String radioName = entity.getRadioName();
        if (radioName != null) {
            stmt.bindString(2, radioName);
        }

        String caverPic = entity.getCaverPic();
        if (caverPic != null) {
            stmt.bindString(3, caverPic);
        }

        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(4, source);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(5, userId);
        }
        // Always bound, since a primitive cannot be null.
        stmt.bindLong(6, entity.getLastPlayTime());

        String userandRadioId = entity.getUserandRadioId();
        if (userandRadioId != null) {
            stmt.bindString(7, userandRadioId);
        }
    }

    /**
     * Same binding as the DatabaseStatement version, but for Android's SQLiteStatement. Both must
     * stay in step with the column order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SimpleRadioHistoryBean entity) {
        stmt.clearBindings();

        String radioId = entity.getRadioId();
        if (radioId != null) {
            stmt.bindString(1, radioId);
        }

        String radioName = entity.getRadioName();
        if (radioName != null) {
            stmt.bindString(2, radioName);
        }

        String caverPic = entity.getCaverPic();
        if (caverPic != null) {
            stmt.bindString(3, caverPic);
        }

        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(4, source);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(5, userId);
        }
        stmt.bindLong(6, entity.getLastPlayTime());

        String userandRadioId = entity.getUserandRadioId();
        if (userandRadioId != null) {
            stmt.bindString(7, userandRadioId);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key sits six columns past the offset, so with offset 0 it is read from cursor column
        // 6. A NULL there yields a null key.
        return cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
    }

    /**
     * @inheritdoc
     */
    @Override
    public SimpleRadioHistoryBean readEntity(Cursor cursor, int offset) {
        // The offset lets a joined query place these seven columns after other ones. For example,
        // with offset 3, radioId is read from column 3 and the key from column 9.
        SimpleRadioHistoryBean entity = new SimpleRadioHistoryBean( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // radioId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // radioName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // caverPic
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // source
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userId
                cursor.getLong(offset + 5), // lastPlayTime
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // userandRadioId
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, SimpleRadioHistoryBean entity, int offset) {
        // Refills an existing entity in place, using the same column mapping as the constructor
        // path above.
        entity.setRadioId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setRadioName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCaverPic(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSource(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // No null check here, matching the NOT NULL constraint on this column.
        entity.setLastPlayTime(cursor.getLong(offset + 5));
        entity.setUserandRadioId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final String updateKeyAfterInsert(SimpleRadioHistoryBean entity, long rowId) {
        // Unknown key is not a matter of rowId
        return entity.getUserandRadioId();
    }

    /**
     * @inheritdoc
     */
    @Override
    public String getKey(SimpleRadioHistoryBean entity) {
        // A null entity returns a null key instead of throwing. The key is the entity's own
        // userandRadioId, which is also what the insert callback hands back, since SQLite's rowid
        // is not the key.
        if(entity != null) {
            return entity.getUserandRadioId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(SimpleRadioHistoryBean entity) {
        // Unlike getKey, this dereferences the entity without a null check, so callers must pass a
        // non-null entity.
        return entity.getUserandRadioId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks the entity as mutable, so AbstractDao may set its key after insert
        // via updateKeyAfterInsert.
        return true;
    }
}
