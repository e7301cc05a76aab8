package com.mivavan.remote.webdav;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.RemoteFactory;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

/**
 * Creates WebDAV entries for http paths and opens a connection for each one it creates.
 */
public class WebDavRemoteFactory extends RemoteFactory {

	public WebDavRemoteFactory(Context context) {
		super(context);
	}

	@Override
	public ExplorerEntry create(String path) throws IOException {
		return new WebDavEntry(path, true);
	}

	/**
	 * The entry at the path, or null when the server does not list it. Without the profile mark a
	 * missing path is not taken for a profile's folder.
	 */
	@Override
	public ExplorerEntry isExist(String path) {
		try {
			WebDavEntry entry = new WebDavEntry(path.replace("&isProfile=true", ""), false);
			return entry.isPhysicallyExist() ? entry : null;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.HTTP;
	}

}
