/*
 * Content provider that maps three URI paths to SQLite tables and forwards each call to the
 * database from RemoteDbHelper. onCreate chooses the authority from the package name and then
 * builds the public URIs and the matcher; these are static fields set only there, so every other
 * method depends on onCreate having run. getType and update handle only the profile and status
 * paths, delete rejects the synclog path with a different exception, and synclog rows can only be
 * queried and inserted.
 */
package com.mivavan.remote.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Maps "profiles" to the SambaProfile table, "status" to the remote table and "synclog" to the
 * sync log table. Any other path is rejected.
 */
public class RemoteContentProvider extends ContentProvider {
    /**
     * The matcher is static and is rebuilt each time onCreate runs.
     */
    private static UriMatcher sUriMatcher;


    /**
     * The running package name is compared with this value to choose between the two authorities.
     */
    private static final String PACKAGE_PRO = "com.mivavan.explorerpro2";

    private static final String AUTHORITY_FREE = "com.mivavan.remote" +
            ".providers.remoteContentProviderFree";
    private static final String AUTHORITY_PRO = "com.mivavan.remote" +
            ".providers.remoteContentProvider";
    /**
     * Assigned in onCreate and shared by every instance in the process.
     */
    private static String AUTHORITY;


    public static final String PROFILE_PATH = "profiles";
    public static Uri PROFILE_CONTENT_URI;  // Defined in onCreate
    public static final String PROFILE_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mivavan.remote.profile";

    /**
     * These codes are what sUriMatcher returns for each registered path, and every switch below
     * dispatches on them.
     */
    private static final int PROFILE = 1001;


    public static final String STATUS_PATH = "status";
    public static final String STATUS_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.mivavan.remote.status";
    public static Uri STATUS_CONTENT_URI;  // Defined in onCreate
    private static final int STATUS = 1002;

    public static final String SYNCLOG_PATH = "synclog";
    private static final int SYNCLOG = 1003;

    private RemoteDbHelper mDbHelper;

    @Override
    public boolean onCreate() {
        // The pro package serves its own authority
        if (PACKAGE_PRO.equals(getContext().getPackageName())) {
            AUTHORITY = AUTHORITY_PRO;
        } else {
            AUTHORITY = AUTHORITY_FREE;
        }

        PROFILE_CONTENT_URI = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY), PROFILE_PATH);
        STATUS_CONTENT_URI = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY), STATUS_PATH);
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        sUriMatcher.addURI(AUTHORITY, PROFILE_PATH, PROFILE);
        sUriMatcher.addURI(AUTHORITY, STATUS_PATH, STATUS);
        sUriMatcher.addURI(AUTHORITY, SYNCLOG_PATH, SYNCLOG);

        // onCreate reports failure when the helper instance is null.
        mDbHelper = RemoteDbHelper.getInstance(getContext());
        return mDbHelper != null;
    }

    @Override
    public String getType(Uri uri) {
        String ret = null;
        switch (sUriMatcher.match(uri)) {
            case PROFILE:
                ret = PROFILE_CONTENT_TYPE;
                break;
            case STATUS:
                ret = STATUS_CONTENT_TYPE;
                break;
            default:
                // The synclog path reaches this branch too, because it has no MIME type.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return ret;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        switch (sUriMatcher.match(uri)) {
            case PROFILE:
                // The projection, selection, arguments and sort order pass unchanged to
                // SQLiteDatabase.query with no group-by or having, and the caller owns and must
                // close the returned cursor.
                c = mDbHelper.getDb().query("SambaProfile", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case STATUS:
                c = mDbHelper.getDb().query("remote", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            case SYNCLOG:
                c = mDbHelper.getDb().query("syncLogTbl", projection,
                        selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri ret = null;
        switch (sUriMatcher.match(uri)) {
            case PROFILE: {
                long rowId = mDbHelper.getDb().insert("SambaProfile", null,
                        initialValues);
                // A failed SQLite insert returns -1, which still ends up in the URI, for example
                // ".../profiles/-1".
                ret = Uri.withAppendedPath(PROFILE_CONTENT_URI, Long.toString(rowId));
            }
            break;
            case STATUS: {
                long rowId = mDbHelper.getDb().insert("remote", null,
                        initialValues);
                ret = Uri.withAppendedPath(STATUS_CONTENT_URI, Long.toString(rowId));
            }
            break;
            case SYNCLOG: {
                long rowId = mDbHelper.getDb().insert("syncLogTbl", null,
                        initialValues);
                // The row id is appended to the incoming uri, because the class has no content URI
                // constant for synclog.
                ret = Uri.withAppendedPath(uri, Long.toString(rowId));
            }
            break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        int ret = 0;
        switch (sUriMatcher.match(uri)) {
            case PROFILE:
                ret = mDbHelper.getDb().update("SambaProfile", values,
                        where, whereArgs);
                break;
            case STATUS:
                ret = mDbHelper.getDb().update("remote", values,
                        where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return ret;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case PROFILE:
                count = mDbHelper.getDb().delete("SambaProfile", where, whereArgs);
                break;
            case STATUS:
                count = mDbHelper.getDb().delete("remote", where, whereArgs);
                break;

            default:
                // This throws UnsupportedOperationException instead of the
                // IllegalArgumentException the other methods use, so deletes on synclog and on
                // unknown URIs fail with that type.
                throw new UnsupportedOperationException();
        }
        return count;
    }
}
