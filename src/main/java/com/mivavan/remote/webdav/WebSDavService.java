/*
 * A remote service for WebDAV over HTTPS: it reports the HTTPS protocol type, registers a
 * WebSDavRemoteFactory with the shared MasterFactory, and creates WebDavThread workers. onCreate
 * runs the superclass setup before WebDavUtil.registerHandler.
 */
package com.mivavan.remote.webdav;

import android.content.Intent;
import android.os.IBinder;

import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.remote.RemoteServiceImpl;
import com.mivavan.remote.RemoteThread;
import com.mivavan.remote.profile.ProtocolType;
import com.mivavan.remote.webdav.Util.WebDavUtil;

public class WebSDavService extends RemoteServiceImpl<WebDavEntry> {

    @Override
    public void onCreate() {
        super.onCreate();
        WebDavUtil.registerHandler(this);
        }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.HTTPS;
    }

    @Override
    public void registerProtocolFactory() {
        MasterFactory.getInstance().registerFactory(new WebSDavRemoteFactory(this));
    }

    @Override
    protected RemoteThread createRemoteThread(ProtocolType type) {
        // The requested type is passed through unchanged rather than fixed to HTTPS.
        return new WebDavThread(this, type);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new WebDavStub instance.
        return new WebDavStub();
    }
}
