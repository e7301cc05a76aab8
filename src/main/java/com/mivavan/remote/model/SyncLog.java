/*
 * Records one action of a sync task, tied to it by taskId, with source and destination paths,
 * status, time and an extra message.
 */
package com.mivavan.remote.model;

import com.mivavan.explorercore.Const;

public class SyncLog implements Const{
    
    /**
     * Values for action.
     */
    public static final int ACTION_SYNC_COPY = 0;
    public static final int ACTION_SYNC_CREATE = 1;
    public static final int ACTION_SYNC_DELETE = 2;
    
    public int action;
    public int status;
    public long taskId;
    public long time;
    public String srcPath;
    public String desPath;
    public String extraMsg;
    

}
