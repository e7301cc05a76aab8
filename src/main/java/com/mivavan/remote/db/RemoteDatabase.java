/*
 * Builds the SQLite schema and row mappings for three tables: connection profiles, remote transfer
 * entries and sync log records. Each nested class holds its column names, a setupTable that issues
 * CREATE TABLE IF NOT EXISTS, and converters from model objects to ContentValues; service entries
 * can also be read back from a cursor. Nothing here holds state or opens the database, so callers
 * pass in an open SQLiteDatabase and must create a table before writing rows to it.
 */
package com.mivavan.remote.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.SparseArray;

import com.mivavan.remote.model.RemoteServiceEntry;
import com.mivavan.remote.model.SyncLog;
import com.mivavan.remote.profile.Profile;
import com.mivavan.remote.profile.ProtocolType;

public class RemoteDatabase {

    /**
     * Profile rows use the protocol as an integer code and keep the host, alias, credentials and
     * four free extension fields as text.
     */
    public static class PROFILE {
        public static final String TABLE = "SambaProfile";
        public static final String COL_ID = BaseColumns._ID;
        public static final String COL_PROTOCOL = "Protocol";
        public static final String COL_SERVERNAME = "Servername";
        public static final String COL_ALIAS = "Alias";
        public static final String COL_USERNAME = "Username";
        public static final String COL_PASSWORD = "Password";
        public static final String COL_EXT1 = "EXT1";
        public static final String COL_EXT2 = "EXT2";
        public static final String COL_EXT3 = "EXT3";
        public static final String COL_EXT4 = "EXT4";


        /**
         * No _id is put, so an insert lets AUTOINCREMENT assign the key. An update with these
         * values rewrites every other column, including a null from any getter.
         */
        public static ContentValues genValues(Profile profile) {
            ContentValues values = new ContentValues();

            values.put(COL_PROTOCOL, profile.getProtocol().getType());
            values.put(COL_SERVERNAME, profile.getHostname());
            values.put(COL_ALIAS, profile.getAlias());
            values.put(COL_USERNAME, profile.getUsername());
            values.put(COL_PASSWORD, profile.getPassword());
            values.put(COL_EXT1, profile.getExt1());
            values.put(COL_EXT2, profile.getExt2());
            values.put(COL_EXT3, profile.getExt3());
            values.put(COL_EXT4, profile.getExt4());

            return values;
        }

        public static void setupTable(SQLiteDatabase db) {
            // IF NOT EXISTS makes repeat calls harmless, but it also means a table that already
            // exists keeps its old columns; new columns are not added here.
            String create_string = String.format("CREATE TABLE IF NOT EXISTS %s", TABLE) +
                    " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COL_PROTOCOL + " INTEGER, " +
                    COL_SERVERNAME + " TEXT, " +
                    COL_ALIAS + " TEXT, " +
                    COL_USERNAME + " TEXT, " +
                    COL_PASSWORD + " TEXT, " +

                    COL_EXT1 + " TEXT, " +
                    COL_EXT2 + " TEXT, " +
                    COL_EXT3 + " TEXT, " +
                    COL_EXT4 + " TEXT" +
                    ")";
            db.execSQL(create_string);
        }

        public static void drop(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        }

        /**
         * Reads every profile's id and username into memory, then writes each username back to its
         * own row through a separate update.
         */
        public  static void decodeAllUsername(SQLiteDatabase db){
            String[] projection = {COL_ID, COL_USERNAME};
            SparseArray<String> idUser = new SparseArray<String>();
            Cursor cur = db.query(TABLE, projection, null, null, null, null, null);
            // A null cursor or an empty table leaves the map empty, so the loop below runs zero
            // times.
            if (cur != null && cur.moveToFirst()) {
                do {
                    // _id is read as an int and used as the SparseArray key. Ids are unique as the
                    // primary key, so no entry overwrites another.
                    idUser.put(cur.getInt(0),cur.getString(1));
                } while (cur.moveToNext());
            }
            // The cursor is closed once all rows are collected, so it is no longer open while the
            // updates run.
            RemoteDbHelper.tryClose(cur);

            // Walks the map from the last index down. Each row is updated on its own, so the order
            // does not change the result.
            for (int i = idUser.size()-1; i >= 0; i-- ){
                int key = idUser.keyAt(i);
                String username = idUser.get(key);
                ContentValues value = new ContentValues();
                value.put(COL_USERNAME,username);
                // The where clause is built from the int key, for example "_id=7", and touches
                // only that row.
                db.update(TABLE, value, COL_ID + "=" + key, null);
            }
        }

    }

    /**
     * Column set for the remote table, which tracks transfers between a local path and a remote
     * path together with their status, timing, failure reason and session.
     */
    public static class SERVICEENTRY {
        public static final String TABLE_REMOTE = "remote";
        public static final String ID = BaseColumns._ID;
        public static final String TYPE = "_type";
        public static final String DIRECTION = "_direct";
        public static final String STATUS = "_status";
        public static final String REMOTE_SCHEME = "_rscheme";
        public static final String REMOTE_PATH = "_rpath";
        public static final String REMOTE_USERNAME = "_rusr";
        public static final String REMOTE_PASSWORD = "_rpassword";
        public static final String LOCAL_PATH = "_lpath";
        public static final String CREATED_TIME = "_created";
        public static final String LAST_MODIFIED_TIME = "_last_modified";
        public static final String TITLE = "_title";

        public static final String SIZE = "_size";

        public static final String REASON_CODE = "_reason_code";

        public static final String REASON = "_reason";

        public static final String SESSION = "_session";

        public static final String MINETYPE = "_minetype";

        public static final String REMOVE = "_remove";


        public static final String EXT1 = "_ext1";
        public static final String EXT2 = "_ext2";
        public static final String EXT3 = "_ext3";
        public static final String EXT4 = "_ext4";


        public static void setupTable(SQLiteDatabase db) {
            // Column positions here fix the indices used when reading: _id 0, _type 1, _direct 2,
            // _status 3, and _lpath through _remove at 8 to 17.
            String file_search = "create table IF NOT EXISTS " + TABLE_REMOTE + "(" + ID + " integer primary key autoincrement, " +
                    TYPE + " integer, " +
                    DIRECTION + " integer, " +
                    STATUS + " integer, " +
                    REMOTE_SCHEME + " text, " +
                    REMOTE_PATH + " text, " +
                    REMOTE_USERNAME + " text, " +
                    REMOTE_PASSWORD + " text, " +
                    LOCAL_PATH + " text, " +
                    CREATED_TIME + " integer, " +
                    LAST_MODIFIED_TIME + " integer, " +
                    TITLE + " integer, " +
                    SIZE + " integer, " +
                    REASON_CODE + " integer, " +
                    REASON + " text, " +
                    SESSION + " integer, " +
                    MINETYPE + " text, " +
                    REMOVE + " integer, " +


                    EXT1 + " text, " +
                    EXT2 + " text, " +
                    EXT3 + " text, " +
                    EXT4 + " text " +

                    " );";
            db.execSQL(file_search);


        }

        /**
         * Used for the first insert of an entry. The remote username and password are stored as
         * empty strings. Direction, scheme, size and the _ext columns are not put, so on insert
         * they stay NULL, since no column defines a default.
         */
        public static ContentValues genSearchValues(RemoteServiceEntry entry) {
            ContentValues v = new ContentValues();
            v.put(TYPE, entry.type.getType());
            v.put(STATUS, entry.status);
            v.put(REMOTE_PASSWORD, "");
            v.put(REMOTE_PATH, entry.dest);
            v.put(REMOTE_USERNAME, "");
            v.put(LOCAL_PATH, entry.src);
            v.put(CREATED_TIME, entry.createdTime);
            v.put(LAST_MODIFIED_TIME, entry.lastmodifiedTime);
            // _title is declared integer. Under SQLite type affinity, a title that is not numeric
            // text is still stored as text, and getString reads it back.
            v.put(TITLE, entry.title);
            v.put(REASON, entry.reason);
            v.put(REASON_CODE, entry.reasonCode);
            v.put(SESSION, entry.session);
            v.put(MINETYPE, entry.minetype);
            v.put(REMOVE, entry.flag);
            return v;

        }

        /**
         * Only the fields that change while a transfer runs are put, so an update keeps the row's
         * type, local path, created time and _remove flag.
         */
        public static ContentValues genUpdateValues(RemoteServiceEntry entry) {
            ContentValues v = new ContentValues();
            v.put(STATUS, entry.status);
            v.put(LAST_MODIFIED_TIME, entry.lastmodifiedTime);
            v.put(TITLE, entry.title);
            v.put(REMOTE_PATH, entry.dest);
            v.put(REASON_CODE, entry.reasonCode);
            v.put(REASON, entry.reason);
            v.put(SESSION, entry.session);
            return v;
        }

        /**
         * Reads by column index, so the cursor must return every column in the order of the
         * callers' projection, which puts _rpath at 4 and _rscheme at 7 (a null projection does
         * not). Adding or reordering columns shifts these indices. Columns 2, 5, 6 and 7 are not
         * read here.
         */
        public static RemoteServiceEntry convertCursorToRemoteEntry(Cursor c) {
            RemoteServiceEntry entry = new RemoteServiceEntry();

            entry.id = c.getLong(0);
            // Reverses the getType() code written by genSearchValues back into a ProtocolType.
            entry.type = ProtocolType.getType(c.getInt(1));
            entry.status = c.getInt(3);
            entry.src = c.getString(8);
            entry.dest = c.getString(4);
            entry.createdTime = c.getLong(9);
            entry.lastmodifiedTime = c.getLong(10);
            entry.title = c.getString(11);
            entry.size = c.getLong(12);
            entry.reasonCode = c.getInt(13);
            entry.reason = c.getString(14);
            entry.session = c.getInt(15);
            entry.minetype = c.getString(16);
            entry.flag = c.getInt(17);
            return entry;
        }

    }

    /**
     * Log table with one row per sync action, keyed by task id, with source and destination paths,
     * action and status codes, a time and a message.
     */
    public static class SYNCLOG {
        public static final String TABLE = "syncLogTbl";
        public static final String ID = "_id";
        public static final String SYNC_TASK_ID = "_taskid";
        public static final String SRC_PATH = "_srcPath";
        public static final String DEST_PATH = "_destPath";
        public static final String ACTION = "_action";
        public static final String STATUS = "_status";
        public static final String EXTRA_MSG = "_msg";
        /**
         * "_created" also names a column in the remote table, but the tables are separate, so the
         * names do not clash.
         */
        public static final String SYNC_TIME = "_created";


        public static void setupTable(SQLiteDatabase db) {
            // The time column is created before the message column, even though the fields are
            // declared in the other order. This matters only to code that reads columns by index.
            String file_search = "CREATE TABLE IF NOT EXISTS " + TABLE + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    SYNC_TASK_ID + " INTEGER, " +
                    SRC_PATH + " TEXT, " +
                    DEST_PATH + " TEXT, " +
                    ACTION + " INTEGER, " +
                    STATUS + " INTEGER, " +
                    SYNC_TIME + " INTEGER, " +
                    EXTRA_MSG + " TEXT" +
                    ")";
            db.execSQL(file_search);
        }

        /**
         * No _id is put, so each insert adds a new log row. Logging the same action twice gives
         * two rows.
         */
        public static ContentValues genValues(SyncLog log) {
            ContentValues v = new ContentValues();
            v.put(SYNC_TASK_ID, log.taskId);
            v.put(SRC_PATH, log.srcPath);
            v.put(DEST_PATH, log.desPath);
            v.put(ACTION, log.action);
            v.put(STATUS, log.status);
            v.put(SYNC_TIME, log.time);
            v.put(EXTRA_MSG, log.extraMsg);
            return v;
        }
    }

}
