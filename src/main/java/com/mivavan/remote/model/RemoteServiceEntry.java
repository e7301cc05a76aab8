/*
 * Holds one queued remote task: source and destination, times, size, status, failure reason and a
 * bit set saying whether it is a move, copy, view request or sync, and how a sync compares and
 * filters files. Equality and hashing use only id, so two instances with the same id are equal
 * even when every other field differs.
 */
package com.mivavan.remote.model;

import com.mivavan.remote.profile.ProtocolType;

public class RemoteServiceEntry {
    /**
     * Each flag is a distinct bit, from 1 up to 4096, so several combine in flag and can be tested
     * independently.
     */
    public static final int FLAG_MOVE = 1;
    public static final int FLAG_VIEW_REQUEST = 1 << 1;
    public static final int FLAG_COPY = 1 << 2;
    public static final int FLAG_SYNC = 1 << 3;
    public static final int FLAG_SYNC_TWO_WAY = 1 << 4;
    public static final int FLAG_SYNC_TIME = 1 << 5;
    public static final int FLAG_SYNC_SIZE = 1 << 6;
    public static final int FLAG_SYNC_TIME_SIZE = 1 << 7;
    public static final int FLAG_SYNC_MIME_ALL = 1 << 8;
    public static final int FLAG_SYNC_TIME_IMAGE = 1 << 9;
    public static final int FLAG_SYNC_TIME_AUDIO = 1 << 10;
    public static final int FLAG_SYNC_TIME_VIDEO = 1 << 11;
    public static final int FLAG_SYNC_TIME_DOCUMENT = 1 << 12;


    public long id;
    public int status;
    public String src;
    public String dest;
    public long createdTime;
    public long lastmodifiedTime;
    public String title;
    public long size;
    public String reason;
    public int reasonCode;
    public int session;
    public String minetype;
    public int flag;
    public ProtocolType type;

    /**
     * ORs bits in; removeFlag clears them, e.g. flag 5 (MOVE|COPY) becomes 4 after
     * removeFlag(FLAG_MOVE).
     */
    public void addFlag(int flag) {
        this.flag |= flag;
    }

    public void removeFlag(int flag) {
        this.flag &= ~flag;
    }

    public boolean isCopy() {
        return (flag & FLAG_COPY) != 0;
    }

    public boolean isMove() {
        return (flag & FLAG_MOVE) != 0;
    }

    public boolean isViewRequest() {
        return (flag & FLAG_VIEW_REQUEST) != 0;
    }

    /**
     * Either sync direction counts as a sync.
     */
    public boolean isSync() {
        return (flag & FLAG_SYNC) != 0 || (flag & FLAG_SYNC_TWO_WAY) != 0;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by XORing its high and low halves; id 5 gives 31*1+5 =
        // 36.
        result = prime * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RemoteServiceEntry other = (RemoteServiceEntry) obj;
        if (id != other.id)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "RemoteServiceEntry [id=" + id + ", status=" + status + ", src=" + src + ", dest=" + dest + ", createdTime=" + createdTime
                + ", lastmodifiedTime=" + lastmodifiedTime + ", title=" + title + ", size=" + size + ", reason=" + reason + ", reasonCode="
                + reasonCode + ", session=" + session + ", minetype=" + minetype + ", flag=" + flag + ", type=" + type + "]";
    }
}
