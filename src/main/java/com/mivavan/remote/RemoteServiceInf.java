/*
 * Declares the Intent-driven operations a remote service handles, plus its protocol type and
 * factory registration.
 */
package com.mivavan.remote;

import android.content.Intent;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.profile.ProtocolType;

public interface RemoteServiceInf<E extends ExplorerEntry> {
    public void handleCopy(Intent intent);
    public void handleSync(Intent intent);
    public void handleCancel(Intent intent);
    public void handleGetStatus(Intent intent);

    public void handleStreaming(Intent intent);

    /**
     * RemoteServiceImpl answers this with a broadcast carrying the stream URLs.
     */
    public void handleListStreaming(Intent intent);
    public ProtocolType getProtocolType();

    /**
     * Registering specific protocol factory
     */
    public void registerProtocolFactory();

}
