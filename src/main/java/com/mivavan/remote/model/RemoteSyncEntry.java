/*
 * Splits a RemoteServiceEntry's combined flag into three single-valued sync settings (direction,
 * comparison rule and file category) and copies the task id. When several bits of one group are
 * set, the first check that matches wins. A default-constructed entry keeps id -1 and all settings
 * 0.
 */
package com.mivavan.remote.model;

import static com.mivavan.remote.model.RemoteServiceEntry.FLAG_SYNC;
import static com.mivavan.remote.model.RemoteServiceEntry.FLAG_SYNC_MIME_ALL;
import static com.mivavan.remote.model.RemoteServiceEntry.FLAG_SYNC_SIZE;
import static com.mivavan.remote.model.RemoteServiceEntry.FLAG_SYNC_TIME;
import static com.mivavan.remote.model.RemoteServiceEntry.FLAG_SYNC_TIME_AUDIO;
import static com.mivavan.remote.model.RemoteServiceEntry.FLAG_SYNC_TIME_DOCUMENT;
import static com.mivavan.remote.model.RemoteServiceEntry.FLAG_SYNC_TIME_IMAGE;
import static com.mivavan.remote.model.RemoteServiceEntry.FLAG_SYNC_TIME_VIDEO;
import static com.mivavan.remote.model.RemoteServiceEntry.FLAG_SYNC_TWO_WAY;

public class RemoteSyncEntry {

    public long syncTaskId = -1;
    public int syncType = 0x00000000;
    public int syncFlag = 0x00000000;
    public int fileType = 0x00000000;

    public RemoteSyncEntry() {}

    public RemoteSyncEntry(RemoteServiceEntry srcInfo) {
        // For FLAG_SYNC|FLAG_SYNC_TWO_WAY|FLAG_SYNC_TIME|FLAG_SYNC_SIZE, syncType becomes
        // FLAG_SYNC and syncFlag only FLAG_SYNC_TIME; with no direction bit, syncType stays 0.
        int flag = srcInfo.flag;
        if ((flag & FLAG_SYNC) != 0)
            syncType = FLAG_SYNC;
        else if ((flag & FLAG_SYNC_TWO_WAY) != 0)
            syncType = FLAG_SYNC_TWO_WAY;

        if ((flag & FLAG_SYNC_TIME) != 0) {
            syncFlag |= FLAG_SYNC_TIME;
        } else if ((flag & FLAG_SYNC_SIZE) != 0) {
            syncFlag |= FLAG_SYNC_SIZE;
        }

        // Priority is all types, then image, audio, video, document; fileType stays 0 when none is
        // set.
        if ((flag & FLAG_SYNC_MIME_ALL) != 0) {
            fileType = FLAG_SYNC_MIME_ALL;
        } else if ((flag & FLAG_SYNC_TIME_IMAGE) != 0) {
            fileType = FLAG_SYNC_TIME_IMAGE;
        } else if ((flag & FLAG_SYNC_TIME_AUDIO) != 0) {
            fileType = FLAG_SYNC_TIME_AUDIO;
        } else if ((flag & FLAG_SYNC_TIME_VIDEO) != 0) {
            fileType = FLAG_SYNC_TIME_VIDEO;
        } else if ((flag & FLAG_SYNC_TIME_DOCUMENT) != 0) {
            fileType = FLAG_SYNC_TIME_DOCUMENT;
        }

        syncTaskId = srcInfo.id;
    }


}
