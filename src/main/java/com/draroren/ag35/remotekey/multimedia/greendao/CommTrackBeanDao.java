/*
 * Maps CommTrackBean objects to rows of one SQLite table with 26 columns, keyed by a text column,
 * for greenDAO's AbstractDao machinery. The column order is fixed in three places that must stay
 * in step: the ordinals in Properties, the column list in createTable, and the positions used to
 * bind statements and read cursors. Writes go through the two bindValues overloads, which put each
 * field at its ordinal plus one. Reads go through readKey and the two readEntity overloads, which
 * take each field from offset plus its ordinal. Rows are identified by the userandTrackId string
 * rather than by SQLite's rowid.
 */
package com.draroren.ag35.remotekey.multimedia.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.draroren.ag35.remotekey.multimedia.bean.CommTrackBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "COMM_TRACK_BEAN".
*/
public class CommTrackBeanDao extends AbstractDao<CommTrackBean, String> {

    /**
     * The base class builds its statements from this table name, so it must match the quoted name
     * in createTable and dropTable.
     */
    public static final String TABLENAME = "COMM_TRACK_BEAN";

    /**
     * Properties of entity CommTrackBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, a primary-key flag and a column
         * name. The ordinal is the column's index in a cursor row relative to offset, and the bind
         * position is the ordinal plus one, so duration is read at offset + 0 and bound at
         * position 1.
         */
        public final static Property Duration = new Property(0, int.class, "duration", false, "DURATION");
        public final static Property IsPlay = new Property(1, int.class, "isPlay", false, "IS_PLAY");
        public final static Property CurrentPlayingTime = new Property(2, int.class, "currentPlayingTime", false, "CURRENT_PLAYING_TIME");
        /**
         * lastPlayTime is the only long field. The other three numeric fields are ints, which
         * bindValues widens with bindLong and readEntity reads back with getInt.
         */
        public final static Property LastPlayTime = new Property(3, long.class, "lastPlayTime", false, "LAST_PLAY_TIME");
        /**
         * Every property from here to the end is a nullable String. bindValues leaves a null field
         * unbound, so it is stored as SQL NULL.
         */
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Id = new Property(5, String.class, "id", false, "ID");
        public final static Property AlbumCoverUrlSmall = new Property(6, String.class, "albumCoverUrlSmall", false, "ALBUM_COVER_URL_SMALL");
        public final static Property AvatarUrl = new Property(7, String.class, "avatarUrl", false, "AVATAR_URL");
        public final static Property AnnouncerName = new Property(8, String.class, "announcerName", false, "ANNOUNCER_NAME");
        public final static Property AnnouncerID = new Property(9, String.class, "announcerID", false, "ANNOUNCER_ID");
        public final static Property TrackCoverUrlSmall = new Property(10, String.class, "trackCoverUrlSmall", false, "TRACK_COVER_URL_SMALL");
        public final static Property TrackTitle = new Property(11, String.class, "trackTitle", false, "TRACK_TITLE");
        public final static Property CanDownload = new Property(12, String.class, "canDownload", false, "CAN_DOWNLOAD");
        public final static Property AlbumTitle = new Property(13, String.class, "albumTitle", false, "ALBUM_TITLE");
        public final static Property AlbumId = new Property(14, String.class, "albumId", false, "ALBUM_ID");
        public final static Property TackBufferAddress = new Property(15, String.class, "tackBufferAddress", false, "TACK_BUFFER_ADDRESS");
        public final static Property CaverBufferAddress = new Property(16, String.class, "caverBufferAddress", false, "CAVER_BUFFER_ADDRESS");
        public final static Property UserId = new Property(17, String.class, "userId", false, "USER_ID");
        public final static Property TackWebUrl = new Property(18, String.class, "tackWebUrl", false, "TACK_WEB_URL");
        public final static Property Source = new Property(19, String.class, "source", false, "SOURCE");
        public final static Property StartTime = new Property(20, String.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(21, String.class, "endTime", false, "END_TIME");
        public final static Property Tapname = new Property(22, String.class, "tapname", false, "TAPNAME");
        /**
         * This is the only property flagged as primary key. Its ordinal is 23, so readKey reads it
         * at offset + 23 and bindValues binds it at position 24.
         */
        public final static Property UserandTrackId = new Property(23, String.class, "userandTrackId", true, "USERAND_TRACK_ID");
        public final static Property Collected = new Property(24, String.class, "collected", false, "COLLECTED");
        /**
         * This is the highest ordinal, 25. A new column needs ordinal 26 here, plus matching
         * entries in createTable, in both bindValues methods and in both readEntity methods, all
         * in the same order.
         */
        public final static Property LyricUrl = new Property(25, String.class, "lyricUrl", false, "LYRIC_URL");
    }


    /**
     * Builds the DAO from a config alone, without a session.
     */
    public CommTrackBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * DaoSession uses this constructor and passes in its own cloned config and itself.
     */
    public CommTrackBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS. Calling it on
        // a database that already has the table then does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order sets the physical order in the table and must match the Property
        // ordinals. The four numeric columns are NOT NULL, and USERAND_TRACK_ID is a TEXT primary
        // key that also rejects NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"COMM_TRACK_BEAN\" (" +
                "\"DURATION\" INTEGER NOT NULL ," + // 0: duration
                "\"IS_PLAY\" INTEGER NOT NULL ," + // 1: isPlay
                "\"CURRENT_PLAYING_TIME\" INTEGER NOT NULL ," + // 2: currentPlayingTime
                "\"LAST_PLAY_TIME\" INTEGER NOT NULL ," + // 3: lastPlayTime
                "\"TYPE\" TEXT," + // 4: type
                "\"ID\" TEXT," + // 5: id
                "\"ALBUM_COVER_URL_SMALL\" TEXT," + // 6: albumCoverUrlSmall
                "\"AVATAR_URL\" TEXT," + // 7: avatarUrl
                "\"ANNOUNCER_NAME\" TEXT," + // 8: announcerName
                "\"ANNOUNCER_ID\" TEXT," + // 9: announcerID
                "\"TRACK_COVER_URL_SMALL\" TEXT," + // 10: trackCoverUrlSmall
                "\"TRACK_TITLE\" TEXT," + // 11: trackTitle
                "\"CAN_DOWNLOAD\" TEXT," + // 12: canDownload
                "\"ALBUM_TITLE\" TEXT," + // 13: albumTitle
                "\"ALBUM_ID\" TEXT," + // 14: albumId
                "\"TACK_BUFFER_ADDRESS\" TEXT," + // 15: tackBufferAddress
                "\"CAVER_BUFFER_ADDRESS\" TEXT," + // 16: caverBufferAddress
                "\"USER_ID\" TEXT," + // 17: userId
                "\"TACK_WEB_URL\" TEXT," + // 18: tackWebUrl
                "\"SOURCE\" TEXT," + // 19: source
                "\"START_TIME\" TEXT," + // 20: startTime
                "\"END_TIME\" TEXT," + // 21: endTime
                "\"TAPNAME\" TEXT," + // 22: tapname
                "\"USERAND_TRACK_ID\" TEXT PRIMARY KEY NOT NULL ," + // 23: userandTrackId
                "\"COLLECTED\" TEXT," + // 24: collected
                "\"LYRIC_URL\" TEXT);"); // 25: lyricUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMM_TRACK_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared statement that has one placeholder per column, 26 in all, in column order.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, CommTrackBean entity) {
        // A statement is reused across entities, so clearing comes first. A null field is skipped
        // below, and without the clear it would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
 
        // Primitive fields are always bound. Positions are the ordinal plus one, so duration
        // (ordinal 0) goes to 1 and lastPlayTime (ordinal 3) goes to 4.
        stmt.bindLong(1, entity.getDuration());
        stmt.bindLong(2, entity.getIsPlay());
        stmt.bindLong(3, entity.getCurrentPlayingTime());
        stmt.bindLong(4, entity.getLastPlayTime());
 
        // Each String field is bound only when it is non-null. A skipped position stays NULL
        // because of the clearBindings call above.
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(6, id);
        }
 
        String albumCoverUrlSmall = entity.getAlbumCoverUrlSmall();
        if (albumCoverUrlSmall != null) {
            stmt.bindString(7, albumCoverUrlSmall);
        }
 
        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(8, avatarUrl);
        }
 
        String announcerName = entity.getAnnouncerName();
        if (announcerName != null) {
            stmt.bindString(9, announcerName);
        }
 
        String announcerID = entity.getAnnouncerID();
        if (announcerID != null) {
            stmt.bindString(10, announcerID);
        }
 
        String trackCoverUrlSmall = entity.getTrackCoverUrlSmall();
        if (trackCoverUrlSmall != null) {
            stmt.bindString(11, trackCoverUrlSmall);
        }
 
        String trackTitle = entity.getTrackTitle();
        if (trackTitle != null) {
            stmt.bindString(12, trackTitle);
        }
 
        String canDownload = entity.getCanDownload();
        if (canDownload != null) {
            stmt.bindString(13, canDownload);
        }
 
        String albumTitle = entity.getAlbumTitle();
        if (albumTitle != null) {
            stmt.bindString(14, albumTitle);
        }
 
        String albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindString(15, albumId);
        }
 
        String tackBufferAddress = entity.getTackBufferAddress();
        if (tackBufferAddress != null) {
            stmt.bindString(16, tackBufferAddress);
        }
 
        String caverBufferAddress = entity.getCaverBufferAddress();
        if (caverBufferAddress != null) {
            stmt.bindString(17, caverBufferAddress);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(18, userId);
        }
 
        String tackWebUrl = entity.getTackWebUrl();
        if (tackWebUrl != null) {
            stmt.bindString(19, tackWebUrl);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(20, source);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(21, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(22, endTime);
        }
 
        String tapname = entity.getTapname();
        if (tapname != null) {
            stmt.bindString(23, tapname);
        }
 
        // The key column is at position 24. If userandTrackId is null the position is left NULL,
        // and the NOT NULL primary key then makes the insert of that row fail.
        String userandTrackId = entity.getUserandTrackId();
        if (userandTrackId != null) {
            stmt.bindString(24, userandTrackId);
        }
 
        String collected = entity.getCollected();
        if (collected != null) {
            stmt.bindString(25, collected);
        }
 
        // lyricUrl fills the last position, 26, which matches ordinal 25.
        String lyricUrl = entity.getLyricUrl();
        if (lyricUrl != null) {
            stmt.bindString(26, lyricUrl);
        }
    }

    /**
     * Makes the same bindings as the DatabaseStatement overload, but on Android's SQLiteStatement.
     * Any change to positions or columns must be made in both overloads.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CommTrackBean entity) {
        // The reset is needed here for the same reason as in the other overload: it lets skipped
        // null fields bind as NULL rather than as the previous entity's value.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getDuration());
        stmt.bindLong(2, entity.getIsPlay());
        stmt.bindLong(3, entity.getCurrentPlayingTime());
        stmt.bindLong(4, entity.getLastPlayTime());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(6, id);
        }
 
        String albumCoverUrlSmall = entity.getAlbumCoverUrlSmall();
        if (albumCoverUrlSmall != null) {
            stmt.bindString(7, albumCoverUrlSmall);
        }
 
        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(8, avatarUrl);
        }
 
        String announcerName = entity.getAnnouncerName();
        if (announcerName != null) {
            stmt.bindString(9, announcerName);
        }
 
        String announcerID = entity.getAnnouncerID();
        if (announcerID != null) {
            stmt.bindString(10, announcerID);
        }
 
        String trackCoverUrlSmall = entity.getTrackCoverUrlSmall();
        if (trackCoverUrlSmall != null) {
            stmt.bindString(11, trackCoverUrlSmall);
        }
 
        String trackTitle = entity.getTrackTitle();
        if (trackTitle != null) {
            stmt.bindString(12, trackTitle);
        }
 
        String canDownload = entity.getCanDownload();
        if (canDownload != null) {
            stmt.bindString(13, canDownload);
        }
 
        String albumTitle = entity.getAlbumTitle();
        if (albumTitle != null) {
            stmt.bindString(14, albumTitle);
        }
 
        String albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindString(15, albumId);
        }
 
        String tackBufferAddress = entity.getTackBufferAddress();
        if (tackBufferAddress != null) {
            stmt.bindString(16, tackBufferAddress);
        }
 
        String caverBufferAddress = entity.getCaverBufferAddress();
        if (caverBufferAddress != null) {
            stmt.bindString(17, caverBufferAddress);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(18, userId);
        }
 
        String tackWebUrl = entity.getTackWebUrl();
        if (tackWebUrl != null) {
            stmt.bindString(19, tackWebUrl);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(20, source);
        }
 
        String startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindString(21, startTime);
        }
 
        String endTime = entity.getEndTime();
        if (endTime != null) {
            stmt.bindString(22, endTime);
        }
 
        String tapname = entity.getTapname();
        if (tapname != null) {
            stmt.bindString(23, tapname);
        }
 
        String userandTrackId = entity.getUserandTrackId();
        if (userandTrackId != null) {
            stmt.bindString(24, userandTrackId);
        }
 
        String collected = entity.getCollected();
        if (collected != null) {
            stmt.bindString(25, collected);
        }
 
        String lyricUrl = entity.getLyricUrl();
        if (lyricUrl != null) {
            stmt.bindString(26, lyricUrl);
        }
    }

    /**
     * Returns a row's primary key without building the entity.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // USERAND_TRACK_ID sits at column 23 relative to offset. With offset 0 that is cursor
        // column 23, and with offset 5 it is cursor column 28.
        return cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23);
    }    

    /** @inheritdoc */
    @Override
    public CommTrackBean readEntity(Cursor cursor, int offset) {
        // Builds a new entity by passing the columns to the constructor in ordinal order. The
        // constructor's parameter order must therefore match the Properties ordinals exactly. Two
        // String parameters swapped by mistake would still compile and would silently put values
        // into the wrong fields.
        CommTrackBean entity = new CommTrackBean(
            cursor.getInt(offset + 0), // duration
            cursor.getInt(offset + 1), // isPlay
            cursor.getInt(offset + 2), // currentPlayingTime
            cursor.getLong(offset + 3), // lastPlayTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // id
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // albumCoverUrlSmall
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // avatarUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // announcerName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // announcerID
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // trackCoverUrlSmall
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // trackTitle
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // canDownload
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // albumTitle
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // albumId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // tackBufferAddress
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // caverBufferAddress
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // userId
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // tackWebUrl
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // source
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // startTime
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // endTime
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // tapname
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // userandTrackId
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // collected
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25) // lyricUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CommTrackBean entity, int offset) {
        // Unlike the constructor version, this overwrites every field of an existing object from
        // the row, in the same ordinal order.
        entity.setDuration(cursor.getInt(offset + 0));
        entity.setIsPlay(cursor.getInt(offset + 1));
        entity.setCurrentPlayingTime(cursor.getInt(offset + 2));
        entity.setLastPlayTime(cursor.getLong(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAlbumCoverUrlSmall(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAvatarUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAnnouncerName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAnnouncerID(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTrackCoverUrlSmall(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTrackTitle(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCanDownload(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAlbumTitle(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAlbumId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTackBufferAddress(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCaverBufferAddress(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUserId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setTackWebUrl(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setSource(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setStartTime(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setEndTime(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setTapname(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        // The key field is overwritten as well, so the entity takes whatever key the row holds.
        entity.setUserandTrackId(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setCollected(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setLyricUrl(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(CommTrackBean entity, long rowId) {
        // rowId is ignored because the key is the userandTrackId string set on the entity before
        // the insert, not SQLite's rowid. The entity's own key is returned unchanged.
        return entity.getUserandTrackId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(CommTrackBean entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getUserandTrackId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(CommTrackBean entity) {
        // An entity counts as having a key only when userandTrackId is non-null.
        return entity.getUserandTrackId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run UPDATE statements for this entity type, matching
        // rows by the key column.
        return true;
    }
    
}
