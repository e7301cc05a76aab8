/*
 * Wraps a content resolver to read and write three provider tables, each addressed by a URI:
 * transfer entries under the status path, connection profiles under the profiles path and sync log
 * rows under the synclog path. The constructor stores the context and then calls the abstract
 * init, so a subclass must assign mStatusContentUri, mProfileUri and mSyncLogUri there before any
 * public method is used. Entry methods build selections from the STATUS_* constants and turn rows
 * into model objects through the RemoteDatabase converters. Most entry methods catch every
 * Throwable, print it and return a fallback such as null, -1, 0 or an empty list, while most
 * profile and sync log methods let resolver errors reach the caller.
 */
package com.mivavan.remote.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.remote.model.RemoteServiceEntry;
import com.mivavan.remote.model.SyncLog;
import com.mivavan.remote.profile.Profile;
import com.mivavan.remote.profile.ProtocolType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Implementing Const is what lets the STATUS_* constants below be written without qualification.
 */
public abstract class AbstractRDbHelper implements Const {

    /**
     * Every resolver call goes through this context, and it is assigned before init runs.
     */
    protected Context mContext = null;


    protected static final String AUTHORITY_FREE = "com.mivavan.remote" +
            ".providers.remoteContentProviderFree";

    /**
     * These path segments are the same literals that the provider's URI matcher registers, so a
     * URI built from them is routed to a table.
     */
    public static final String PROFILE_PATH = "profiles";
    public static final String STATUS_PATH = "status";
    public static final String SYNCLOG_PATH = "synclog";

    /**
     * These are left unset here; init assigns all three.
     */
    protected Uri mProfileUri;
    protected Uri mStatusContentUri;
    protected Uri mSyncLogUri;

    /**
     * Because init is called from this constructor, an overriding init runs before the subclass's
     * own field initializers and constructor body, so it should depend only on the context
     * argument.
     */
    protected AbstractRDbHelper(Context context) {
        mContext = context;
        init(context);
    }

    protected abstract void init(Context context);

    /**
     * Updates the status row whose _id equals serviceEntry.id with the values RemoteDatabase
     * builds for it; any failure, including a null entry, is printed and swallowed, so the caller
     * gets no signal that nothing changed.
     */
    public void updateRemoteEntryStatus(RemoteServiceEntry serviceEntry) {
        try {
            ContentValues vals = RemoteDatabase.SERVICEENTRY.genUpdateValues(serviceEntry);
            mContext.getContentResolver().update(mStatusContentUri, vals, "_id=?",
                    MiscUtils.genArgs(serviceEntry.id));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Get next pending Entry from remote content database.
     *
     * @param protocol protocol type value of the entry
     * @return an {@link com.mivavan.remote.model.RemoteServiceEntry} object, or null
     */
    public RemoteServiceEntry getNextPendingEntry(int protocol) {
        try {
            // This projection is repeated in both query methods below, so all three lists must
            // change together when the status table gains a column.
            String[] COLUMNS = new String[]{
                    "_id", "_type", "_direct", "_status",
                    "_rpath", "_rusr", "_rpassword", "_rscheme",
                    "_lpath", "_created", "_last_modified",
                    "_title", "_size", "_reason_code", "_reason",
                    "_session", "_minetype",
                    "_remove",
                    "_ext1", "_ext2", "_ext3", "_ext4"
            };

            // Filters on the given type and STATUS_PENDING, oldest _created first. Only the first row
            // is converted, so at most one entry comes back.
            Cursor cur = mContext.getContentResolver().
                    query(mStatusContentUri, COLUMNS,
                            "_type=? AND _status=?",
                            MiscUtils.genArgs(protocol, STATUS_PENDING),
                            "_created ASC");
            // A null cursor and an empty result both fall through to the null return at the end.
            if (cur != null) {
                try {
                    if (cur.moveToNext()) {
                        return RemoteDatabase.SERVICEENTRY.convertCursorToRemoteEntry(cur);
                    }
                } finally {
                    // The finally block closes the cursor even after the return inside the try has
                    // already produced the entry.
                    cur.close();
                }
            }


        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Passes where and args unchanged to the status URI; with a null where, the provider's delete
     * removes every row of the remote table.
     */
    public void delete(String where, String[] args) {
        try {
            mContext.getContentResolver().delete(mStatusContentUri, where, args);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns every matching status row in the given sort order, converted one row at a time. A
     * failure before the cursor is read yields an empty list, and a failure partway through
     * returns the rows added so far, so the result is never null.
     */
    public ArrayList<RemoteServiceEntry> query(String sort, String where, String... args) {
        ArrayList<RemoteServiceEntry> subList = new ArrayList<RemoteServiceEntry>();
        try {
            String[] COLUMNS = new String[]{
                    "_id", "_type", "_direct", "_status",
                    "_rpath", "_rusr", "_rpassword", "_rscheme",
                    "_lpath", "_created", "_last_modified",
                    "_title", "_size", "_reason_code", "_reason",
                    "_session", "_minetype",
                    "_remove",
                    "_ext1", "_ext2", "_ext3", "_ext4"
            };
            Cursor cur = mContext.getContentResolver().query(
                    mStatusContentUri,
                    COLUMNS, where, args, sort);

            if (cur != null) {
                try {
                    if (cur.moveToNext()) {

                        // A do-while is used because the moveToNext above has already placed the
                        // cursor on the first row.
                        do {
                            RemoteServiceEntry tmp = RemoteDatabase.SERVICEENTRY
                                    .convertCursorToRemoteEntry(cur);
                            subList.add(tmp);
                        } while (cur.moveToNext());
                    }
                } finally {
                    cur.close();
                }
            }


        } catch (Throwable e) {
            e.printStackTrace();
        }

        return subList;
    }

    /**
     * Same lookup with a null sort order, so rows come back in whatever order the table yields.
     */
    public ArrayList<RemoteServiceEntry> query(String where, String... args) {
        return query(null, where, args);
    }

    /**
     * Looks up one status row by _id; it returns null when the id is absent, the cursor is null or
     * the query throws.
     */
    public RemoteServiceEntry query(long id) {
        RemoteServiceEntry subList = null;
        try {
            String[] COLUMNS = new String[]{
                    "_id", "_type", "_direct", "_status",
                    "_rpath", "_rusr", "_rpassword", "_rscheme",
                    "_lpath", "_created", "_last_modified",
                    "_title", "_size", "_reason_code", "_reason",
                    "_session", "_minetype",
                    "_remove",
                    "_ext1", "_ext2", "_ext3", "_ext4"
            };
            Cursor cur = mContext.getContentResolver().
                    query(mStatusContentUri, COLUMNS,
                            " _id=?",
                            MiscUtils.genArgs(id),
                            null);

            if (cur != null) {
                try {
                    if (cur.moveToNext()) {
                        return RemoteDatabase.SERVICEENTRY.convertCursorToRemoteEntry(cur);
                    }
                } finally {
                    cur.close();
                }


            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return subList;
    }


    /**
     * Inserts the values from genSearchValues and parses the new row id from the last segment of
     * the returned URI, so ".../status/42" gives 42. A failed SQLite insert in the provider still
     * arrives here as -1 through a URI ending in "-1", and a null URI or a non-numeric segment
     * leaves the initial -1.
     */
    public long insertRemoteServiceEntry(RemoteServiceEntry entry) {
        long id = -1;
        try {
            Uri uriId = mContext.getContentResolver()
                    .insert(mStatusContentUri, RemoteDatabase.SERVICEENTRY.genSearchValues(entry));
            id = Long.parseLong(uriId.getLastPathSegment());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Unlike its neighbours, this method lets exceptions propagate; only the cursor is closed. It
     * returns the first _id with this local path and STATUS_SUCCESSFUL, or -1.
     */
    public long existedViewRequest(String localPath) {

        Cursor cur = null;
        try {
            cur = mContext.getContentResolver().query(mStatusContentUri,
                    new String[]{"_id"},
                    "_lpath=? AND _status=?",
                    MiscUtils.genArgs(localPath, STATUS_SUCCESSFUL), null);
            // With no sort order, moveToFirst takes whichever matching row the table yields first.
            if (cur != null && cur.moveToFirst()) {
                return cur.getLong(0);
            }
        } finally {
            MiscUtils.tryClose(cur);
        }


        return -1;

    }

    /**
     * Change all pending request and in-progress request to FAIL status
     */
    public void changePendingToFailStatus(ProtocolType protocol) {
        // No try/catch here, so resolver errors reach the caller. Only rows of this protocol with
        // STATUS_PENDING or STATUS_RUNNING are set to STATUS_FAILED.
        ContentValues values = new ContentValues();
        values.put("_status", STATUS_FAILED);

        // The parentheses keep the OR together so that _type applies to both statuses; the
        // arguments fill the placeholders in order: pending, running, then the protocol's type
        // value.
        String where = "(_status=? OR _status=? ) AND _type=?";
        String[] args = MiscUtils.genArgs(STATUS_PENDING, STATUS_RUNNING,
                protocol.getType());
        mContext.getContentResolver().update(mStatusContentUri, values, where, args);
    }

    /**
     * Get status of specified id
     *
     * @param id id of entry
     * @return the status, or -1 if not found
     */
    public int getStatus(long id) {
        try {
            // genArgs supplies the one-column projection here as well as the selection arguments;
            // -1 at the end covers both a missing row and an error.
            Cursor c = mContext.getContentResolver().query(mStatusContentUri,
                    MiscUtils.genArgs("_status"),
                    "_id=?",
                    MiscUtils.genArgs(id),
                    null);
            if (c != null) {
                try {
                    if (c.moveToNext()) {
                        return c.getInt(0);
                    }
                } finally {
                    c.close();
                }
            }


        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Count the in-queue entries
     *
     * @return number of in queue entries, or -1 on failure
     */
    public int getInQueueCount() {
        try {
            // Putting count(_id) in the projection makes the query return a single row holding the
            // count, which moveToFirst reads at column 0; zero matches gives 0, not -1.
            Cursor c = mContext.getContentResolver().query(mStatusContentUri,
                    MiscUtils.genArgs("count(_id)"),
                    "_status=? OR _status=? ", MiscUtils.genArgs(
                    STATUS_PENDING,
                    STATUS_RUNNING), null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        return c.getInt(0);
                    }
                } finally {
                    c.close();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * @param direction transfer direction to count
     * @return number of in queue entries, or -1 on failure
     */
    public int getDirectionInQueueCount(int direction) {
        try {
            // The argument order matters: the direction comes first, then running and pending for
            // the parenthesised OR.
            Cursor c = mContext.getContentResolver().query(mStatusContentUri,
                    MiscUtils.genArgs("count(_id)"),
                    "_direct=? AND " +
                            "( _status=? OR _status=? )", MiscUtils.genArgs(direction,
                    STATUS_RUNNING,
                    STATUS_PENDING), null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        return c.getInt(0);
                    }
                } finally {
                    c.close();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * @param status status to count
     * @return int, the number of entries with that status, or -1 on failure
     */
    public int getStatusInQueueCount(int status) {
        try {
            // Like the other counters, this returns 0 for a status with no rows and -1 only when
            // the query fails or no cursor comes back.
            Cursor c = mContext.getContentResolver().query(mStatusContentUri,
                    MiscUtils.genArgs("count(_id)"),
                    "_status=?",
                    MiscUtils.genArgs(status),
                    null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        return c.getInt(0);
                    }
                } finally {
                    c.close();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }


    /**
     * Removes all entries whose status is STATUS_SUCCESSFUL or STATUS_CANCEL.
     *
     * @return int, number of removed entries
     */
    public int removeAllComplete() {
        // The result stays 0 if delete throws, because the empty catch drops the error, so a
        // failure looks the same as having nothing to remove.
        int result = 0;
        try {

            result = mContext.getContentResolver().delete(mStatusContentUri,
                    "_status IN (?,?)",
                    MiscUtils.genArgs(STATUS_SUCCESSFUL, STATUS_CANCEL)
            );
        } catch (Throwable e) {
        }
        return result;
    }


    /**
     * Reads profile rows into Profile objects by column position in this projection: indices 0 to
     * 5 feed the constructor and 6 to 9 feed the ext setters. The query is given null as its sort
     * order, so the sort parameter has no effect. Resolver exceptions propagate, and a null cursor
     * gives an empty list.
     */
    private ArrayList<Profile> querySambaProfile(String where, String[] whereArgs, String sort) {
        String[] projection = MiscUtils.genArgs(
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

        Cursor cursor = mContext.getContentResolver().query(mProfileUri, projection,
                where, whereArgs, null);

        ArrayList<Profile> profiles = new ArrayList<Profile>();

        if (cursor != null && cursor.moveToFirst()) {
            do {
                Profile profile =
                        new Profile(cursor.getInt(0), cursor.getInt(1),
                                cursor.getString(2), cursor.getString(3),
                                cursor.getString(4), cursor.getString(5)
                        );
                profile.setExt1(cursor.getString(6));
                profile.setExt2(cursor.getString(7));
                profile.setExt3(cursor.getString(8));
                profile.setExt4(cursor.getString(9));
                profiles.add(profile);
            }
            while (cursor.moveToNext());
        }
        MiscUtils.tryClose(cursor);

        return profiles;
    }

    /**
     * Get all network connections(Samba, FTP... everything else), excepts Cloud service, such as
     * Dropbox, Box, Google Data.
     */
    public final ArrayList<Profile> getNetworkProfiles() {
        // The protocol type integers are formatted directly into the SQL text instead of being
        // bound as arguments, which is why whereArgs is null.
        String where = String.format("%s NOT IN (%d, %d, %d)", "Protocol",
                ProtocolType.DROPBOX.getType(),
                ProtocolType.BOX.getType(),
                ProtocolType.GOOGLEDATA.getType());
        return querySambaProfile(where, null, null);
    }


    /**
     * A null selection returns every profile row.
     */
    public final ArrayList<Profile> getProfiles() {
        return querySambaProfile(null, null, null);
    }



    /**
     * Takes the first row whose _id matches. An empty list makes get(0) throw
     * IndexOutOfBoundsException, which is turned into null; a null id becomes the text "null"
     * through String.valueOf and matches no row.
     */
    public final Profile getProfile(Long id) {
        try {
            return querySambaProfile("_id=?", MiscUtils.genArgs(String.valueOf(id)), null).get(0);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns the first profile that matches the protocol type, server name and user name, or null
     * when none does.
     */
    public final Profile getPassword(ProtocolType protocol, String hostName, String username) {
        Profile profile = null;
        try {
            profile = querySambaProfile(
                    "Protocol=? AND Servername=? AND Username=?",
                    MiscUtils.genArgs(protocol.getType(), hostName, username), null).get(0);
        } catch (IndexOutOfBoundsException e) {
        }

        return profile;
    }

    /**
     * @return Return true that's mean account exists
     */
    public boolean existsProfile(Profile profile) {
        // The _id<>? term looks only for a different row with the same protocol, host and user, so
        // a stored profile checked against itself is not reported as existing.
        String where = String.format("%s<>? AND %s=? AND %s=? AND %s=?", "_id",
                "Protocol", "Servername", "Username");

        String[] args = MiscUtils.genArgs(profile.getId(), profile.getProtocol().getType(),
                profile.getHostname(), profile.getUsername());

        Cursor cursor = mContext.getContentResolver().query(mProfileUri,
                MiscUtils.genArgs("_id"), where, args, null);
        boolean exists;
        if (cursor != null) {
            try {
                exists = cursor.moveToFirst();
            } finally {
                MiscUtils.tryClose(cursor);
            }

        } else {
            exists = false;
        }
        MiscUtils.tryClose(cursor);
        return exists;
    }

    /**
     * @return 0: a matching profile has the same password; 1: another password, or no match;
     * -1: the profile equals the stored one with its id
     */
    public int existsProfile(Profile profile, boolean newProfile) {
        // The result starts at 1, so no match, a null cursor, or an edited profile that differs
        // from its single stored match all return 1.
        int existsAnother = 1;
        String where = String.format("%s =? AND %s =? AND %s=?",
                "Protocol", "Servername", "Username");
        String[] args = MiscUtils.genArgs(profile.getProtocol().getType(), profile.getHostname(),
                profile.getUsername());
        Cursor cursor = mContext.getContentResolver().query(mProfileUri,
                MiscUtils.genArgs("_id", "Password"), where, args, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // For a new profile, only the password of the first matching row is compared.
                    if (newProfile) {
                        if (!profile.getPassword().equals(cursor.getString(1))) {
                            existsAnother = 1;  // other password
                        } else {
                            existsAnother = 0;
                        }
                    } else {
                        // This loads the stored version of the same id; it is used only in the
                        // branch where exactly one row matches.
                        Profile oldprofile = getProfile(Long.valueOf(profile.getId()));
                        // With two or more matches, the code skips the first row if it is this
                        // profile's own and compares the password of the row now under the cursor.
                        // For example, with matching ids 5 and 9 while editing id 5, the cursor
                        // moves to 9 and compares that row's password.
                        if (cursor.getCount() > 1) {
                            if (profile.getId() == cursor.getInt(0)) {
                                cursor.moveToNext();
                            }

                            if (!profile.getPassword().equals(cursor.getString(1))) {
                                existsAnother = 1; //another password
                            } else {
                                existsAnother = 0;
                            }
                        } else {
                            // With a single match while editing, the result becomes -1 only when
                            // Profile.equals finds the edited profile equal to the stored one;
                            // otherwise it stays 1.
                            if (profile.equals(oldprofile)) {
                                existsAnother = -1;
                            }
                        }
                    }
                }
            } finally {
                MiscUtils.tryClose(cursor);
            }

        } else {
            MiscUtils.tryClose(cursor);
        }

        return existsAnother;
    }

    /**
     * Overwrites the row with the profile's id using every value genValues builds; resolver errors
     * propagate.
     */
    public void updateProfile(Profile profile) {
        ContentValues values = RemoteDatabase.PROFILE.genValues(profile);
        mContext.getContentResolver().update(mProfileUri,
                values, "_id=?",
                MiscUtils.genArgs(profile.getId())
        );
    }

    public void delProfile(Profile profile) {
        mContext.getContentResolver().delete(
                mProfileUri,
                "_id=?", MiscUtils.genArgs(profile.getId()));
    }

    /**
     * The insert itself is outside the try, so its errors propagate, while an unparsable URI
     * leaves 0 (insertCloudProfile uses -1 in the same case); a failed SQLite insert still comes
     * back as -1 through the URI.
     */
    public Long addProfile(Profile profile) {
        ContentValues values = RemoteDatabase.PROFILE.genValues(profile);

        Uri uri = mContext.getContentResolver().insert(mProfileUri, values);
        Long id = 0L;
        try {
            id = Long.parseLong(uri.getLastPathSegment());
        } catch (Throwable e) {
        }

        return id;
    }

    /**
     * Get profile for specify url
     *
     * @param url as smb://user;server@192.168/Share/Default, user@cloudservice://Users/Default
     * @throws MalformedURLException
     */
    public Profile getProfile(String url) throws MalformedURLException {
        // A URL without user info names no stored profile.
        URL urlObj = new URL(url);
        // The protocol is derived from the full URL string, while the host and user info come from
        // the parsed URL.
        ProtocolType protocol = ProtocolType.createProtocol(url);
        String username = urlObj.getUserInfo();
        String serverName = urlObj.getHost();
        if (username == null)
            return null;

        // For user info such as "a;b", only the part after the first semicolon is kept, giving
        // "b"; "a;" splits into a single piece, so [1] throws ArrayIndexOutOfBoundsException to
        // the caller.
        if (username.contains(";")) {
            username = username.split(";")[1];
        }

        return getPassword(protocol, serverName, username);
    }


    public ArrayList<Profile> getCloudProfiles() {
        // This selects exactly the protocols that getNetworkProfiles excludes, so together the two
        // methods cover every profile.
        String where = String.format("%s IN (%d, %d, %d)", "Protocol",
                ProtocolType.DROPBOX.getType(),
                ProtocolType.BOX.getType(),
                ProtocolType.GOOGLEDATA.getType());
        return querySambaProfile(where, null, null);
    }

    public ArrayList<Profile> getCloudProfiles(ProtocolType type) {
        // The type is formatted into the SQL text, so no arguments are passed.
        String where = String.format("%s = %d", "Protocol", type.getType());
        return querySambaProfile(where, null, null);
    }

    /**
     * Removes every profile of the given protocol type, not only a single account.
     */
    public void deleteCloudProfile(ProtocolType type) {
        String where = "Protocol=?";
        String[] args = MiscUtils.genArgs(type.getType());
        mContext.getContentResolver().delete(mProfileUri, where, args);
    }

    /**
     * Returns -1 when the returned URI cannot be parsed; errors from the insert itself propagate.
     */
    public long insertCloudProfile(Profile profile) {
        ContentValues values = RemoteDatabase.PROFILE.genValues(profile);
        Uri uri = mContext.getContentResolver().insert(mProfileUri, values);
        long id = -1;
        try {
            id = Long.parseLong(uri.getLastPathSegment());
        } catch (Throwable e) {
        }
        return id;
    }

    /**
     * genValues runs outside the try, so only failures of the insert call are swallowed.
     */
    public void insertLog(SyncLog log) {
        ContentValues values = RemoteDatabase.SYNCLOG.genValues(log);
        try {
            mContext.getContentResolver().insert(mSyncLogUri, values);
        } catch (Exception e) {
        }
    }

    /**
     * Passing -1 as the task id leaves the selection as an empty string with no arguments, which
     * applies no filter and returns every log row.
     */
    public ArrayList<SyncLog> getLog(long taskId) {
        String where = "";
        String[] args = null;
        String[] projection = new String[]{
                "_taskid", "_srcPath", "_destPath",
                "_action", "_status",
                "_created", "_msg"};
        if (taskId != -1) {
            where = "_taskid=?";
            args = MiscUtils.genArgs(taskId);
        }

        ArrayList<SyncLog> logList = new ArrayList<SyncLog>();

        Cursor cursor = mContext.getContentResolver().query(mSyncLogUri, projection, where, args,
                null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                SyncLog log = new SyncLog();
                // The reads follow the projection order above; changing either list means changing
                // the other.
                log.taskId = cursor.getLong(0);
                log.srcPath = cursor.getString(1);
                log.desPath = cursor.getString(2);
                log.action = cursor.getInt(3);
                log.status = cursor.getInt(4);
                log.time = cursor.getLong(5);
                log.extraMsg = cursor.getString(6);
                logList.add(log);
            } while (cursor.moveToNext());

        }
        MiscUtils.tryClose(cursor);

        return logList;
    }


}
