/*
 * An Android service that wires in the WebDAV backend. It registers a WebDavRemoteFactory with
 * MasterFactory, creates a WebDavThread for transfers, and hands each bind a new WebDavStub.
 */
package com.mivavan.remote.webdav;

import android.content.Intent;
import android.os.IBinder;

import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.remote.RemoteServiceImpl;
import com.mivavan.remote.RemoteThread;
import com.mivavan.remote.profile.ProtocolType;
import com.mivavan.remote.webdav.Util.WebDavUtil;

public class WebDavService extends RemoteServiceImpl<WebDavEntry> {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs after super.onCreate so WebDavUtil receives the service once it is set up.
		WebDavUtil.registerHandler(this);
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.HTTP;
	}

	@Override
	public void registerProtocolFactory() {
		MasterFactory.getInstance().registerFactory(new WebDavRemoteFactory(WebDavService.this));
	}

	@Override
	protected RemoteThread createRemoteThread(ProtocolType type) {
		return new WebDavThread(this, type);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new WebDavStub();
	}
}
