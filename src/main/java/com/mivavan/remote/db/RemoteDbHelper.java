/*
 * Stores and reads queued service entries in the "remote" table and saved login profiles in the
 * "SambaProfile" table of the remote.db SQLite database, through one process-wide instance.
 * getInstance builds the helper once, and its constructor opens a writable database through the
 * nested OpenHelper, which creates or upgrades the tables on first open; every other method then
 * runs on that one shared handle. Entry readers select the full 22-column row and hand each cursor
 * row to RemoteDatabase.SERVICEENTRY for conversion, while the queue counters count rows by type,
 * direction and status. Profile methods go through querySambaProfile or direct queries keyed on
 * protocol, server name and user name. The entry methods, except changePendingToFailStatus, catch
 * any Throwable, print it and return null, -1 or a list, whereas the profile readers and writers
 * let database exceptions reach the caller.
 */
package com.mivavan.remote.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.mivavan.explorercore.Const;
import com.mivavan.remote.model.RemoteServiceEntry;
import com.mivavan.remote.profile.Profile;
import com.mivavan.remote.profile.ProtocolType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

class RemoteDbHelper {
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed helper; it is set once and never cleared.
     */
    private static volatile RemoteDbHelper mDbHelper = null;

    /**
     * Handed to SQLiteOpenHelper; raising it makes onUpgrade run with the stored old version, so
     * each new schema step needs its own case in that fall-through switch.
     */
    private static int DATABASE_VERSION = 5;
    /**
     * Opened once in the constructor and shared by every method here and by getDb callers; nothing
     * in this class closes it.
     */
    private SQLiteDatabase mDb = null;
    /**
     * Holds the context given to the first getInstance call; contexts passed later are ignored.
     */
    private Context mContext = null;

    /**
     * get instance of RemoteDbHelper
     *
     * @param context
     *            to open database.
     */
    static RemoteDbHelper getInstance(Context context) {
        // The lock is taken only while no instance exists; once one is built, any context, even
        // null, returns the same helper.
        if (mDbHelper == null) {
            synchronized (RemoteDbHelper.class) {
                // A null context is rejected only on the path that creates the helper.
                if (context == null) {
                    throw new IllegalArgumentException("haven't context to open database.");
                }

                // Checked again under the lock so two threads that both passed the first check do
                // not each build a helper and open the database twice.
                if (mDbHelper == null)
                    mDbHelper = new RemoteDbHelper(context);
            }
        }

        return mDbHelper;
    }

    private RemoteDbHelper(Context context) {
        mContext = context;
        OpenHelper openHelper = new OpenHelper(mContext);
        // getWritableDatabase opens or creates remote.db and runs OpenHelper.onCreate or onUpgrade
        // before returning, so a failing schema step makes construction, and therefore
        // getInstance, throw.
        mDb = openHelper.getWritableDatabase();
    }

    /**
     * Returns the same handle the methods here use; statements run on it directly skip the
     * timestamping and error handling these methods add.
     */
    public SQLiteDatabase getDb() {
        return mDb;
    };

    /**
     * update remote entry status
     */
    public void updateRemoteEntryStatus(RemoteServiceEntry entry) {
        try {
            // The timestamp is set on the caller's object before the update values are built, and
            // it stays changed even when the update fails and the error is only printed.
            entry.lastmodifiedTime = System.currentTimeMillis();
            // Rows are matched by entry.id; when no row has that id, nothing changes and no error
            // is reported.
            mDb.update("remote",
                    RemoteDatabase.SERVICEENTRY.genUpdateValues(entry), "_id=?", new String[] {
                            Long.toString(entry.id)
                    });
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * get the oldest entry with STATUS_PENDING for the given type and direction
     *
     * @return NULL
     */
    public RemoteServiceEntry getNextPendingEntry(int type, int direction) {
        // All three SELECTs that go to convertCursorToRemoteEntry list the same columns in the
        // same order. Keep them identical. Rows with STATUS_PENDING come back oldest _created first, so
        // this returns the longest-waiting entry, or null when none match or the query fails.
        String sql = "SELECT _id, _type, _direct, _status, _rpath, _rusr, _rpassword, _rscheme, _lpath, _created, _last_modified,_title,_size, _reason_code, _reason, _session, _minetype, _remove, _ext1, _ext2, _ext3, _ext4 FROM remote WHERE _type=? AND _direct=? AND _status=? ORDER BY _created ASC ";
        try {
            // The int type and direction are sent as decimal text, e.g. type 2 and direction 1
            // become "2" and "1".
            Cursor c = mDb.rawQuery(sql,
                    new String[] {
                            Long.toString(type), Long.toString(direction),
                            Integer.toString(Const.STATUS_PENDING)
                    });
            if (c != null) {
                try {
                    if (c.moveToNext()) {
                        RemoteServiceEntry entry = RemoteDatabase.SERVICEENTRY
                                .convertCursorToRemoteEntry(c);
                        c.close();
                        return entry;
                    }
                } catch (Throwable tr) {
                    c.close();
                    throw tr;
                }
            }
            c.close();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return null;
    }

    /**
     * delete from database
     */
    public void delete(String where, String[] args) {
        try {
            // where and args pass unchanged to SQLiteDatabase.delete, so a null where removes
            // every row in "remote".
            mDb.delete("remote", where, args);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * query to database with selection, selectionArgs, sortOrder
     *
     * @param sortOrder
     *            can be NULL
     * @param selection
     *            can be NULL
     */
    public ArrayList<RemoteServiceEntry> query(String sortOrder, String selection,
            String... selectionArgs) {
        String sql = "SELECT _id, _type, _direct, _status, _rpath, _rusr, _rpassword, _rscheme, _lpath, _created, _last_modified,_title,_size, _reason_code, _reason, _session, _minetype, _remove, _ext1, _ext2, _ext3, _ext4 FROM remote";

        // The selection is appended after "FROM remote" with only a space, so it must carry its
        // own WHERE keyword: selection "WHERE _status=?" with args {"3"} and sortOrder "_created
        // DESC" give "... FROM remote WHERE _status=? ORDER BY _created DESC".
        if (!TextUtils.isEmpty(selection)) {
            sql += " " + selection;
        }

        if (!TextUtils.isEmpty(sortOrder)) {
            sql += " ORDER BY " + sortOrder;
        }

        // Created before the try, so a failure part way through the cursor still returns the rows
        // converted so far, and a failed query returns an empty list rather than null.
        ArrayList<RemoteServiceEntry> entries = new ArrayList<RemoteServiceEntry>();

        try {
            Cursor c = mDb.rawQuery(sql, selectionArgs);
            if (c != null) {
                try {
                    if (c.moveToNext()) {
                        do {
                            RemoteServiceEntry entry = RemoteDatabase.SERVICEENTRY
                                    .convertCursorToRemoteEntry(c);
                            entries.add(entry);
                        } while (c.moveToNext());
                    }
                } catch (Throwable tr) {
                    c.close();
                    throw tr;
                }
            }
            c.close();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return entries;
    }

    /**
     * query all entry that matched by selection, selectionArgs
     */
    public ArrayList<RemoteServiceEntry> query(String selection, String... selectionArgs) {
        // Passes a null sortOrder, so no ORDER BY is added and rows come in whatever order SQLite
        // returns.
        return query(null, selection, selectionArgs);
    }


    /**
     * query remote entry by id
     *
     * @return NULL
     */
    public RemoteServiceEntry query(long id) {
        String sql = "SELECT _id, _type, _direct, _status, _rpath, _rusr, _rpassword, _rscheme, _lpath, _created, _last_modified,_title,_size, _reason_code, _reason, _session, _minetype, _remove, _ext1, _ext2, _ext3, _ext4 FROM remote WHERE _id=?";
        try {
            Cursor c = mDb.rawQuery(sql, new String[] {
                    Long.toString(id)
            });
            if (c != null) {
                try {
                    // Only the first row is converted; the cursor is closed before the entry is
                    // returned.
                    if (c.moveToNext()) {
                        RemoteServiceEntry entry = RemoteDatabase.SERVICEENTRY
                                .convertCursorToRemoteEntry(c);
                        c.close();
                        return entry;
                    }
                } catch (Throwable tr) {
                    c.close();
                    throw tr;
                }
            }
            c.close();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return null;
    }

    /**
     * insert an entry
     *
     * @param entry
     *            when inserted into database successfully, entry.id gets the new row id
     * @return
     *         -1 ~ insert failure
     */
    public long insertFileSearch(RemoteServiceEntry entry) {
        try {
            // SQLiteDatabase.insert returns -1 rather than throwing on an insert error, so
            // entry.id can become -1 here as well; on the catch path entry.id keeps its old value.
            long rowId = mDb.insert("remote", null,
                    RemoteDatabase.SERVICEENTRY.genSearchValues(entry));
            entry.id = rowId;
            return rowId;
        } catch (Throwable tr) {
            tr.printStackTrace();
            return -1;
        }
    }

    /**
     * change entries with STATUS_PENDING or STATUS_RUNNING to STATUS_FAILED
     */
    public void changePendingToFailStatus() {
        // Only _status is written, so _last_modified and every other column stay as they were.
        ContentValues v = new ContentValues();
        v.put("_status", Const.STATUS_FAILED);

        // One statement turns both pending and running rows into failed ones; unlike the other
        // entry writers there is no catch, so a database error reaches the caller.
        mDb.update(
                "remote",
                v, "_status=? OR _status=?",
                new String[] {
                        Integer.toString(Const.STATUS_PENDING),
                        Integer.toString(Const.STATUS_RUNNING)
                });
    }

    /**
     * get status of remote entry
     *
     * @return -1 when fail
     */
    public int getStatus(long entryId) {
        // -1 is returned both for an id with no row and for a failed query, so callers cannot tell
        // these apart.
        String sql = "SELECT _status FROM remote WHERE _id=?";
        try {
            Cursor c = mDb.rawQuery(sql, new String[] {
                    Long.toString(entryId)
            });
            if (c != null) {
                try {
                    if (c.moveToNext()) {
                        int status = c.getInt(0);
                        c.close();
                        return status;
                    }
                } catch (Throwable tr) {
                    c.close();
                    throw tr;
                }
            }
            c.close();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return -1;
    }

    /**
     * get in queue items count.
     *
     * @return -1 when failure
     */
    public int getInQueueCount(int type, int direction) {
        // count() always yields exactly one row, so -1 follows only an exception; e.g. three
        // pending rows with the given type and direction return 3.
        String sql = "SELECT count(_id) FROM remote WHERE _type=? AND _direct=? AND _status=?";

        try {
            Cursor c = mDb.rawQuery(sql,
                    new String[] {
                            Long.toString(type), Long.toString(direction),
                            Long.toString(Const.STATUS_PENDING)
                    });
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        int count = c.getInt(0);
                        c.close();
                        return count;
                    }
                } catch (Throwable tr) {
                    c.close();
                    throw tr;
                }
            }
            c.close();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return -1;
    }

    /**
     * @return -1 when failure
     */
    public int getDirectionInQueueCount(int direction) {
        // The same statement runs twice, once with the pending status and once with the running
        // status, across every type.
        String sql = "SELECT count(_id) FROM remote WHERE _direct=? AND _status=?";
        try {
            Cursor c = mDb.rawQuery(sql,
                    new String[] {
                            Long.toString(direction),
                            Long.toString(Const.STATUS_PENDING)
                    });
            Cursor c1 = mDb.rawQuery(sql,
                    new String[] {
                            Long.toString(direction),
                            Long.toString(Const.STATUS_RUNNING)
                    });
            if (c != null) {
                try {
                    if (c.moveToFirst() && c1 != null && c1.moveToFirst()) {
                        // The two counts are summed, e.g. 2 pending rows and 5 running rows
                        // give 7. Both cursors must yield a row, or the result is -1.
                        int count = c.getInt(0) + c1.getInt(0);
                        c.close();
                        c1.close();
                        return count;
                    }
                } catch (Throwable tr) {
                    c.close();
                    c1.close();
                    throw tr;
                }
            }
            c.close();
            c1.close();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return -1;
    }

    /**
     * @return -1 when failure
     */
    public int getStatusInQueueCount(int state) {
        // Counts rows in the given status across all types and directions.
        String sql = "SELECT count(_id) FROM remote WHERE _status=?";
        try {
            Cursor c = mDb.rawQuery(sql,
                    new String[] {
                            Long.toString(state)
                    });
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        int count = c.getInt(0);
                        c.close();
                        return count;
                    }
                } catch (Throwable tr) {
                    c.close();
                    throw tr;
                }
            }
            c.close();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        return -1;
    }

    private ArrayList<Profile> querySambaProfile(String selection, String[] selectionArgs,
            String limit) {
        // The order of these names fixes the indexes read below: 0 is _id, 1 Protocol, 2
        // Servername, 3 Alias, 4 Username, 5 Password and 6 to 9 the four EXT columns.
        String[] projection = genArgs(
                "_id",
                "Protocol",
                "Servername",
                "Alias",
                "Username",
                "Password",
                "EXT1",
                "EXT2",
                "EXT3",
                "EXT4");
        // The leading true makes this a SELECT DISTINCT; limit is SQL limit text such as "1", or
        // null for no limit, and errors are not caught here.
        Cursor cur = mDb.query(true, "SambaProfile", projection,
                selection,
                selectionArgs, null, null, null, limit);

        ArrayList<Profile> profiles = new ArrayList<Profile>();
        // A null cursor or an empty result gives an empty list.
        if (cur != null && cur.moveToFirst()) {
            do {
                Profile profile = new Profile(cur.getInt(0), cur.getInt(1), cur.getString(2),
                        cur.getString(3), cur.getString(4), cur.getString(5));
                profile.setExt1(cur.getString(6));
                profile.setExt2(cur.getString(7));
                profile.setExt3(cur.getString(8));
                profile.setExt4(cur.getString(9));

                profiles.add(profile);
            } while (cur.moveToNext());
        }

        tryClose(cur);

        return profiles;
    }

    /**
     * get all Samba Profile from "SambaProfile" table
     */
    public final ArrayList<Profile> getProfiles() {
        // Null selection, arguments and limit return every stored profile.
        return querySambaProfile(null, null, null);
    }

    /**
     * get Samba Profile whose _id is passwordId
     *
     * @return NULL
     */
    public final Profile getProfile(Long passwordId) {
        Profile profile = null;

        try {
            // String.valueOf turns a null passwordId into the text "null", which matches no _id;
            // get(0) on an empty list throws IndexOutOfBoundsException, which is caught so a
            // missing id returns null after a printed stack trace.
            profile = querySambaProfile("_id=?", genArgs(String.valueOf(passwordId)),
                    null).get(0);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return profile;
    }

    /**
     * get Samba Profile by {protocol, host, userName}
     *
     * @return NULL
     */
    public final Profile getPassword(ProtocolType protocol, String host, String userName) {
        Profile pass = null;

        try {
            // Same empty-list handling as getProfile, but silent; when several rows match, the
            // first one returned by the query is used.
            pass = querySambaProfile(
                    "Protocol=? AND Servername=? AND Username=?",
                    genArgs(protocol.getType(), host, userName), null).get(0);
        } catch (IndexOutOfBoundsException e) {
        }

        return pass;
    }

    /**
     * check equals profile for checking username and password item, and itself
     *
     * @param profile object of profile.
     * @param checkItemSelf this mean checking the update-profile equals itself.
     * @return -1 equals itself, 0 equals other profile, 1 is url not contains.
     */
    public int existsProfile(Profile profile, boolean checkItemSelf) {
        // Stays 1 when no stored row shares the profile's protocol, server name and user name.
        int result = 1;
        String selection;

        selection = String.format("%s =? AND %s =? AND %s=?", "Protocol",
                "Servername", "Username");
        String[] selectionArgs = genArgs(profile.getProtocol().getType(), profile.getHostname(),
                profile.getUsername());

        Cursor cur = mDb.query("SambaProfile",
                genArgs("_id", "Password"),
                selection, selectionArgs, null, null, null);
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    // Only the first matching row is compared: a different password gives 1, an
                    // equal one gives 0.
                    if (checkItemSelf) {
                        // compare password
                        result = !profile.getPassword().equals(cur.getString(1)) ? 1 : 0;
                    } else {
                        // The stored row with the same _id as the profile, used only in the
                        // single-match branch below.
                        Profile oldprofile = getProfile(Long.valueOf(profile.getId()));
                        // With two or more matches, the profile's own row is skipped when it comes
                        // first; e.g. rows with ids 4 and 9 match and the profile has id 4, so row
                        // 9's password decides between 1 and 0.
                        if (cur.getCount() > 1) {
                            if (profile.getId() == cur.getInt(0)) {
                                cur.moveToNext();
                            }
                            result = !profile.getPassword().equals(cur.getString(1)) ? 1 : 0;
                        } else {
                            // With exactly one match, -1 means the profile equals its stored
                            // version; otherwise the result stays 1.
                            if (profile.equals(oldprofile)) {
                                result = -1;
                            }
                        }
                    }
                }
            } finally {
                // The finally closes the cursor on every path, including exceptions from
                // getProfile or equals.
                tryClose(cur);
            }
        } else {
            tryClose(cur);
        }

        return result;
    }

    public void updateProfile(Profile pass) {
        mDb.update("SambaProfile",
                RemoteDatabase.PROFILE.genValues(pass),
                "_id=?",
                genArgs(pass.getId()));
    }

    public void delDropboxProfile() {
        // Removes every row with the Dropbox protocol, however many there are.
        mDb.delete("SambaProfile",
                "Protocol=?",
                new String[] {
                        new StringBuilder().append(ProtocolType.DROPBOX.getType()).toString()
                });
    }

    public Long addProfile(Profile pass) {
        // Returns SQLiteDatabase.insert's row id, or -1 on an insert error; the new id is not
        // written back to pass.
        return mDb.insert("SambaProfile", null,
                RemoteDatabase.PROFILE.genValues(pass));
    }

    public void delProfile(Profile pass) {
        mDb.delete("SambaProfile", "_id=?", genArgs(pass.getId()));
    }

    public Profile getProfile(String path) throws MalformedURLException {
        Profile profile;

        // The path is parsed first, so a path that URL cannot parse throws MalformedURLException
        // even for Dropbox.
        URL url = new URL(path);
        ProtocolType protocolType = ProtocolType.createProtocol(path);

        String userName;

        switch (protocolType) {
            case DROPBOX:
                // For Dropbox the host and user part of the path are not used; the stored Dropbox
                // row is returned.
                profile = getDropboxProfile();
                break;
            default:
                // getUserInfo returns the whole user-info part, so a path with "user:pw@" is
                // looked up with the user name "user:pw".
                userName = url.getUserInfo();
                String hostname = url.getHost();
                // a URL without a user part names no stored profile
                profile = userName != null ? getPassword(protocolType, hostname, userName) : null;
                break;
        }

        return profile;
    }

    public Profile getDropboxProfile() {
        Profile profile;

        String[] projection = {
                "Servername",
                "Username",
                "Password"
        };

        Cursor cursor = mDb.query("SambaProfile",
                projection, "Protocol=?",
                new String[] {
                        new StringBuilder().append(ProtocolType.DROPBOX.getType()).toString()
                }, null, null,
                null);

        // Only the first Dropbox row is used; no row or a null cursor gives null.
        if (cursor != null && cursor.moveToFirst()) {
            String hostname = cursor.getString(0);
            String username = cursor.getString(1);
            String password = cursor.getString(2);
            // The alias is set empty and _id is not selected, so the profile carries no stored row
            // id.
            profile = new Profile(ProtocolType.DROPBOX, hostname, "", username, password);
        } else {
            profile = null;
        }

        tryClose(cursor);

        return profile;
    }

    public static String[] genArgs(Object... args) {
        // Each element becomes its toString() text, e.g. genArgs(7L, "host") gives {"7", "host"};
        // a null element throws NullPointerException.
        final String[] result = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            result[i] = args[i].toString();
        }
        return result;
    }

    public static void tryClose(Cursor cur) {
        // Accepts null so callers can close a cursor that the query may not have returned.
        if (cur != null) {
            cur.close();
        }
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            // Names the database file and its schema version; SQLiteOpenHelper compares this
            // version with the stored one to choose onCreate or onUpgrade.
            super(context, "remote.db", null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            RemoteDatabase.SERVICEENTRY.setupTable(db);
            RemoteDatabase.PROFILE.setupTable(db);
            RemoteDatabase.SYNCLOG.setupTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The cases have no break, so each old version runs its own step and every later one:
            // 1 creates the profile table, decodes user names and creates the sync log; 2 or 3
            // decode and create the sync log; 4 only creates the sync log; any other old version
            // runs nothing.
            switch (oldVersion) {
                case 1:
                    RemoteDatabase.PROFILE.setupTable(db);
                case 2:
                case 3:
                    RemoteDatabase.PROFILE.decodeAllUsername(db);
                case 4:
                    RemoteDatabase.SYNCLOG.setupTable(db);
            }
        }

    }
}
