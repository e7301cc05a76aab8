/*
 * Concrete helper that points all three URIs at the free authority and is handed out as one lazily
 * created instance per process.
 */
package com.mivavan.remote.db;

import android.content.Context;
import android.net.Uri;

public class RDbHelper extends AbstractRDbHelper {

    private static volatile RDbHelper mDbHelper = null;

    /**
     * Uses double-checked locking on the volatile field. A context is required only while no
     * instance exists, so later calls may pass null, and the context from the first successful
     * call is the one kept.
     */
    public static RDbHelper getInstance(Context context) {
        if (mDbHelper == null) {
            synchronized (RDbHelper.class) {
                if (context != null) {
                    if (mDbHelper == null)
                        mDbHelper = new RDbHelper(context);
                } else {
                    throw new IllegalArgumentException("haven't context to open database.");
                }

            }
        }
        return mDbHelper;
    }

    protected RDbHelper(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        mStatusContentUri = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY_FREE),
                STATUS_PATH);
        mProfileUri = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY_FREE),
                PROFILE_PATH);
        mSyncLogUri = Uri.withAppendedPath(Uri.parse("content://" + AUTHORITY_FREE),
                SYNCLOG_PATH);


    }
}
