/*
 * Same as WebDavRemoteFactory, but it reports ProtocolType.HTTPS and creates connected WebDavEntry
 * objects for https paths.
 */
package com.mivavan.remote.webdav;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

public class WebSDavRemoteFactory extends WebDavRemoteFactory {

	public WebSDavRemoteFactory(Context context) {
		super(context);
	}

	@Override
	public ExplorerEntry create(String path) throws IOException {
		return new WebDavEntry(path, true);
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.HTTPS;
	}

}
