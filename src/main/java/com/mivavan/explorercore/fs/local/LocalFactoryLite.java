/*
 * Serves the FILE protocol by building a LocalEntryLite straight from a path. No context,
 * authentication or service is needed, so those hooks do nothing or return fixed answers.
 */
package com.mivavan.explorercore.fs.local;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.AbstractFactory;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.io.IOException;

/**
 * Lite factory using local io object to create entry
 * 
 */
public class LocalFactoryLite implements AbstractFactory {

	@Override
	public boolean accept(ProtocolType type) {
		return type == ProtocolType.FILE;
	}

	@Override
	public ExplorerEntry create(String path) throws IOException {
		path = path.replace("file://", "");
		return new LocalEntryLite(path);
	}

	@Override
	public ExplorerEntry isExist(String localPath) {
		// An entry is returned even when nothing exists on disk; callers must check
		// isPhysicallyExist().
		File file = new File(localPath);
		return new LocalEntryLite(file);
	}

	@Override
	public ExplorerEntry isExist(String parentpath, String name) {
		File file = new File(parentpath, name);
		return new LocalEntryLite(file);
	}

	@Override
	public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
		ProtocolType typeSrc = src.getProtocolType();
		ProtocolType typeDest = dest.getProtocolType();
		// Copying is allowed between the same protocol or when either side is local. Two different
		// remote protocols give false.
		return typeSrc == typeDest || typeSrc == ProtocolType.FILE
				|| typeDest == ProtocolType.FILE;
	}

	@Override
	public void setContext(Context ctx) {
		// no op
	}

	@Override
	public void requestAuthentication(Context ctx, String host) {
		// no op

	}

	@Override
	public boolean bindService(String token) {
		return true;
	}

	@Override
	public String getServicePackage() {
		return null;
	}

}
