/*
 * greenDAO data-access object mapping DownloadTaskInfo to the DOWNLOAD_TASK_INFO table. Properties
 * lists fifteen columns in ordinal order, and that order must match the CREATE TABLE statement,
 * the bind indices in both bindValues overloads (ordinal plus one) and the cursor offsets in
 * createEntity and fillEntity. Inserts take their key from SQLite's rowid through
 * updateKeyAfterInsert. getKey and hasKey let greenDAO tell stored entities from new ones.
 */
package com.ixdemex.shangtaojin.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixdemex.shangtaojin.common.download.DownloadTaskInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class DownloadTaskInfoDao extends AbstractDao<DownloadTaskInfo, Long> {

    public static final String TABLENAME = "DOWNLOAD_TASK_INFO";

    /**
     * Properties of entity DownloadTaskInfo.<br/>
     */
    public static class Properties {
        /**
         * Only Id is a primary key, stored in the _id column; the first number is the ordinal used
         * for binding and cursor reads, so inserting a column in the middle means renumbering
         * every later entry and index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TaskInfoId = new Property(1, String.class, "taskInfoId", false, "TASK_INFO_ID");
        public final static Property DownloadUrl = new Property(2, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property DownloadPath = new Property(3, String.class, "downloadPath", false, "DOWNLOAD_PATH");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property IconUrl = new Property(5, String.class, "iconUrl", false, "ICON_URL");
        public final static Property PackageName = new Property(6, String.class, "packageName", false, "PACKAGE_NAME");
        public final static Property VersionName = new Property(7, String.class, "versionName", false, "VERSION_NAME");
        /**
         * Speed and size are kept as text, so they hold whatever string the entity carries rather
         * than numbers.
         */
        public final static Property Speed = new Property(8, String.class, "speed", false, "SPEED");
        public final static Property Size = new Property(9, String.class, "size", false, "SIZE");
        public final static Property VersionCode = new Property(10, int.class, "versionCode", false, "VERSION_CODE");
        public final static Property DownloadStatus = new Property(11, int.class, "downloadStatus", false, "DOWNLOAD_STATUS");
        /**
         * Lengths are long, so files larger than Integer.MAX_VALUE bytes still fit.
         */
        public final static Property CurrentLength = new Property(12, long.class, "currentLength", false, "CURRENT_LENGTH");
        public final static Property TotalLength = new Property(13, long.class, "totalLength", false, "TOTAL_LENGTH");
        public final static Property UpdateTime = new Property(14, long.class, "updateTime", false, "UPDATE_TIME");
    }


    public DownloadTaskInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // Used through createAllTables; with ifNotExists false, a second call fails because the
        // table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is AUTOINCREMENT, so SQLite never reuses ids of deleted rows; TASK_INFO_ID is
        // UNIQUE, so inserting a second row with the same non-null task id fails with a constraint
        // error; the five numeric columns are NOT NULL to match their primitive Java fields.
        db.execSQL("CREATE TABLE " + constraint + "\"DOWNLOAD_TASK_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TASK_INFO_ID\" TEXT UNIQUE ," + // 1: taskInfoId
                "\"DOWNLOAD_URL\" TEXT," + // 2: downloadUrl
                "\"DOWNLOAD_PATH\" TEXT," + // 3: downloadPath
                "\"NAME\" TEXT," + // 4: name
                "\"ICON_URL\" TEXT," + // 5: iconUrl
                "\"PACKAGE_NAME\" TEXT," + // 6: packageName
                "\"VERSION_NAME\" TEXT," + // 7: versionName
                "\"SPEED\" TEXT," + // 8: speed
                "\"SIZE\" TEXT," + // 9: size
                "\"VERSION_CODE\" INTEGER NOT NULL ," + // 10: versionCode
                "\"DOWNLOAD_STATUS\" INTEGER NOT NULL ," + // 11: downloadStatus
                "\"CURRENT_LENGTH\" INTEGER NOT NULL ," + // 12: currentLength
                "\"TOTAL_LENGTH\" INTEGER NOT NULL ," + // 13: totalLength
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 14: updateTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOWNLOAD_TASK_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DownloadTaskInfo entity) {
        // Statements are reused between entities, so bindings are cleared first; otherwise a null
        // field, which is skipped below, would keep the previous entity's value instead of NULL.
        stmt.clearBindings();

        // A null id leaves _id NULL, letting SQLite assign the next key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String taskInfoId = entity.getTaskInfoId();
        if (taskInfoId != null) {
            stmt.bindString(2, taskInfoId);
        }

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(3, downloadUrl);
        }

        String downloadPath = entity.getDownloadPath();
        if (downloadPath != null) {
            stmt.bindString(4, downloadPath);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(6, iconUrl);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(7, packageName);
        }

        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(8, versionName);
        }

        String speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindString(9, speed);
        }

        // SQL parameters are one-based: size has ordinal 9 and is bound at index 10.
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(10, size);
        }
        // Primitive fields are always bound because they can never be null; an unset one is stored
        // as 0.
        stmt.bindLong(11, entity.getVersionCode());
        stmt.bindLong(12, entity.getDownloadStatus());
        stmt.bindLong(13, entity.getCurrentLength());
        stmt.bindLong(14, entity.getTotalLength());
        stmt.bindLong(15, entity.getUpdateTime());
    }

    /**
     * Same mapping for the Android SQLiteStatement path; any change to one bindValues overload
     * must be mirrored in the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DownloadTaskInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String taskInfoId = entity.getTaskInfoId();
        if (taskInfoId != null) {
            stmt.bindString(2, taskInfoId);
        }

        String downloadUrl = entity.getDownloadUrl();
        if (downloadUrl != null) {
            stmt.bindString(3, downloadUrl);
        }

        String downloadPath = entity.getDownloadPath();
        if (downloadPath != null) {
            stmt.bindString(4, downloadPath);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }

        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(6, iconUrl);
        }

        String packageName = entity.getPackageName();
        if (packageName != null) {
            stmt.bindString(7, packageName);
        }

        String versionName = entity.getVersionName();
        if (versionName != null) {
            stmt.bindString(8, versionName);
        }

        String speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindString(9, speed);
        }

        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(10, size);
        }
        stmt.bindLong(11, entity.getVersionCode());
        stmt.bindLong(12, entity.getDownloadStatus());
        stmt.bindLong(13, entity.getCurrentLength());
        stmt.bindLong(14, entity.getTotalLength());
        stmt.bindLong(15, entity.getUpdateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return readIdColumn(cursor, offset);
    }

    /**
     * offset is where this entity's columns start in the cursor row, which is non-zero when the
     * row comes from a query that places other columns first; offset + 0 is _id.
     */
    public Long readIdColumn(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DownloadTaskInfo readEntity(Cursor cursor, int offset) {
        // This form builds a new object, while the three-argument form refills a given one; both
        // rely on the same column offsets.
        return createEntity(cursor, offset);
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadTaskInfo entity, int offset) {
        fillEntity(cursor, entity, offset);
    }

    /**
     * Arguments follow the column order and must match the DownloadTaskInfo constructor's
     * parameter order; the five NOT NULL columns are read without a null check.
     */
    public DownloadTaskInfo createEntity(Cursor cursor, int offset) {
        DownloadTaskInfo entity = new DownloadTaskInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // taskInfoId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // downloadUrl
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // downloadPath
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // iconUrl
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // packageName
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // versionName
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // speed
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // size
                cursor.getInt(offset + 10), // versionCode
                cursor.getInt(offset + 11), // downloadStatus
                cursor.getLong(offset + 12), // currentLength
                cursor.getLong(offset + 13), // totalLength
                cursor.getLong(offset + 14) // updateTime
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing object in place, so a cached entity can be refreshed
     * from a row without creating a new one.
     */
    public void fillEntity(Cursor cursor, DownloadTaskInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTaskInfoId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDownloadUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDownloadPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIconUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPackageName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVersionName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSpeed(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSize(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setVersionCode(cursor.getInt(offset + 10));
        entity.setDownloadStatus(cursor.getInt(offset + 11));
        entity.setCurrentLength(cursor.getLong(offset + 12));
        entity.setTotalLength(cursor.getLong(offset + 13));
        entity.setUpdateTime(cursor.getLong(offset + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(DownloadTaskInfo entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY it aliases SQLite's rowid, so the returned row id
        // is exactly the new key, which is written back to the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DownloadTaskInfo entity) {
        // Accepts a null entity and returns null; hasKey below reads the id directly and needs a
        // non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DownloadTaskInfo entity) {
        // An entity with no id counts as new, so greenDAO's save inserts it; one with an id is
        // updated instead.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls, which rewrite all columns of the row matched by _id.
        return true;
    }

}
