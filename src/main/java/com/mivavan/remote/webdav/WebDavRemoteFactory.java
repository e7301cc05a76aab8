package com.mivavan.remote.webdav;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.RemoteRemoteFactory;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

/**
 * Creates WebDAV entries for http paths and opens a connection for each one it creates.
 */
public class WebDavRemoteFactory extends RemoteRemoteFactory {

	public WebDavRemoteFactory(Context context) {
		super(context);
	}

	@Override
	public ExplorerEntry create(String path) throws IOException {
		return new WebDavEntry(path, true);
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.HTTP;
	}

}
