/*
 * Builds one Intent per request, filling it with an action constant, the request's extras and a
 * MIME type taken from TYPES for the protocol involved, then hands it to startService. Only
 * getStatus goes out as a broadcast, with no extras or type.
 */
package com.mivavan.remote.util;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.fs.ExplorerEntryImpl;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.util.ArrayList;

/**
 * Builds Intents to start the remote service
 *
 */
public class ServiceIntents implements Const {

    public static final void submitCopy(Context context, String src, String dest, int flag, boolean writeLog) {
        Intent intent = new Intent(ACTION_SUBMIT_COPY);
        intent.putExtra(EXTRA_SRC, src);
        intent.putExtra(EXTRA_DEST, dest);
        intent.putExtra(EXTRA_FLAG, flag);

        // Get protocol and set for type
        ProtocolType type = ProtocolType.createProtocol(src);
        // A local or unrecognized source says nothing about the remote side, so the destination
        // decides: copying a local file to a remote folder takes the destination's protocol. If
        // both are local, the destination's type is still used.
        if (type == ProtocolType.OTHER || type == ProtocolType.FILE) {
            type = ProtocolType.createProtocol(dest);
        }
        intent.setType(TYPES.get(type));

        context.startService(intent);
    }

    public static final void submitStreaming(Context context, RemoteEntry remoteSrc) {
        Intent intent = new Intent(ACTION_SUBMIT_STREAMING);
        // The whole entry goes in as the extra, and its own protocol picks the type.
        intent.putExtra(EXTRA_SRC, remoteSrc);
        intent.setType(TYPES.get(remoteSrc.getProtocolType()));
        context.startService(intent);
    }

    public static final void submitStreamingList(Context context, ArrayList<? extends ExplorerEntryImpl> entries,
            ProtocolType protocol) {
        Intent intent = new Intent(ACTION_SUBMIT_STREAMING_LIST);
        // The caller supplies the protocol, since the list itself is not inspected.
        intent.putExtra(EXTRA_SRC, entries);
        intent.setType(TYPES.get(protocol));
        context.startService(intent);
    }

    public static final void submitRemove(Context context, long remoteEntryId, ProtocolType protocol) {
        context.startService(new Intent(ACTION_SUBMIT_REMOVE)
                .putExtra(
                        EXTRA_ID, remoteEntryId
                ).setType(TYPES.get(protocol))
        );
    }

    public static void submitSync(Context context, String src, String dest, int syncType, int modificationCheck, int syncFileType) {
        Intent intent = new Intent(ACTION_SUBMIT_SYNC);
        intent.putExtra(EXTRA_SRC, src);
        intent.putExtra(EXTRA_DEST, dest);
        intent.putExtra(EXTRA_SYNC_TYPE, syncType);
        intent.putExtra(EXTRA_SYNC_FILE_TYPE, syncFileType);
        intent.putExtra(EXTRA_SYNC_MODIFICATION, modificationCheck);

        // Get protocol and set for type
        ProtocolType type = ProtocolType.createProtocol(src);
        // Same fallback as in submitCopy: a local or unrecognized source lets the destination pick
        // the type.
        if (type == ProtocolType.OTHER || type == ProtocolType.FILE) {
            type = ProtocolType.createProtocol(dest);
        }
        intent.setType(TYPES.get(type));

        context.startService(intent);
    }

    public static final void getStatus(Context context) {
        Intent intent = new Intent(ACTION_GET_STATUS);
        context.sendBroadcast(intent);

    }
}
