/*
 * Holds constants shared across the app: intent action names, intent extra keys, numeric status
 * codes, a copy buffer size and a protocol-to-string map. Classes get them by implementing this
 * interface, as CoreApplication does. That class's static block fills TYPES, the only member here
 * that holds changing data.
 */
package com.mivavan.explorercore;

import com.mivavan.remote.profile.ProtocolType;

import java.util.HashMap;

public interface Const {
    public static final String PACKAGE_FREE = "com.mivavan.explorer";
    public static final String PROFILE_2 = "com.mivavan.filemanager/profile";
    public static final String SHOULD_BE_GENTLE = "gentle";
    /**
     * Only the reference is final. The map itself is mutable and starts empty, so it has entries
     * only once CoreApplication's static initializer has run.
     */
    public static final HashMap<ProtocolType, String> TYPES = new HashMap<ProtocolType, String>();
    public static final int BUFFER_SIZE = 8192;
    /**
     * Action names do not share one prefix: some sit under intent.action, some directly under
     * remote, and one under server. A filter must therefore match the exact string, not a common
     * prefix.
     */
    static final String ACTION_VIEW_SERVICE_INFOS = "com.mivavan.remote.intent.action.VIEW_SERVICES_INFO";
    static final String ACTION_COMPLETED = "com.mivavan.remote.intent.action.COMPLETED";
    static final String ACTION_NOTIFICATION_CLICKED = "com.mivavan.remote.intent.action.NOTIFICATION_CLICKED";
    static final String ACTION_STARTED = "com.mivavan.remote.intent.action.STARTED";
    static final String ACTION_ADDED = "com.mivavan.remote.intent.action.ADDED";
    static final String ACTION_REMOVED = "com.mivavan.remote.intent.action.REMOVED";
    static final String ACTION_STREAM_ALREADY = "com.mivavan.remote.intent.action.STREAM_ALREADY";
    static final String ACTION_STREAM_ALREADY_LIST = "com.mivavan.remote.intent.action.STREAM_ALREADY_LIST";
    static final String ACTION_REQUEST_AUTHENTICATION = "com.mivavan.remote.REQUEST_AUTHENTICATION";
    static final String ACTION_AUTHEN_SUCCESS = "com.mivavan.remote.AUTHEN_SUCCESS";
    static final String ACTION_SCAN_NETWORK = "com.mivavan.remote.SCAN_NETWORK";
    static final String ACTION_SUBMIT_COPY = "com.mivavan.remote.SUBMIT_COPY";
    static final String ACTION_SUBMIT_STREAMING = "com.mivavan.remote.SUBMIT_STREAMING";
    static final String ACTION_SUBMIT_REMOVE = "com.mivavan.remote.SUBMIT_REMOVE";
    static final String ACTION_SUBMIT_STREAMING_LIST = "com.mivavan.remote.SUBMIT_STREAMING_LIST";
    static final String ACTION_SUBMIT_SYNC = "com.mivavan.remote.SUBMIT_SYNC";
    static final String ACTION_SUBMIT_LOG_OUT = "com.mivavan.remote.SUBMIT_LOGOUT";
    static final String ACTION_SERVER_HTTP_CONSOLE = "com.mivavan.server.SERVER_HTTP_CONSOLE";
    /**
     * Extra keys are short strings that start with an underscore. EXTRA_ID and EXTRA_IDS differ
     * only by a trailing s, so a single id and an id list are separate entries in the same bundle.
     */
    static final String EXTRA_PROCESSED_COUNT = "_procc";
    static final String EXTRA_TOTAL_COUNT = "_totalc";
    static final String EXTRA_NAME = "_name";
    static final String EXTRA_SRC = "_src";
    static final String EXTRA_ID = "_id";
    static final String EXTRA_IDS = "_ids";
    static final String EXTRA_SYNC_TYPE = "_sync_type";
    static final String EXTRA_SYNC_FILE_TYPE = "_sync_file_type";
    static final String EXTRA_SYNC_MODIFICATION = "_sync_modification";
    static final String EXTRA_DEST = "_dest";
    static final String EXTRA_TYPE = "_type";
    static final String EXTRA_FLAG = "_flag";
    static final String ACTION_STATUS = "com.mivavan.remote.STATUS";
    static final String ACTION_GET_STATUS = "com.mivavan.remote.GET_STATUS";
    static final String EXTRA_MIMETYPE = "_mt";
    static final String EXTRA_ERRREASON = "_HTTP_ERRREASON";
    static final String EXTRA_ERRCODE = "_HTTP_ERR";
    /**
     * STATUS_INVALID is -1, outside the 1 to 5 range used by the real states, so no genuine status
     * can equal it.
     */
    static final int STATUS_INVALID = -1;
    static final int STATUS_FAILED = 1;
    static final int STATUS_CANCEL = 2;
    static final int STATUS_PENDING = 3;
    static final int STATUS_RUNNING = 4;
    static final int STATUS_SUCCESSFUL = 5;
    static final String ACTION_BIND_SERVICE = "com.mivavan.remote.BIND_SERVICE";
    static final String EXTRA_URL = "_url";
    /**
     * Interface fields are implicitly public, static and final, so TTL and INTERVAL are constants
     * like the rest even though they have no modifiers.
     */
    final int TTL = 300;
    final long INTERVAL = 2000;
}
