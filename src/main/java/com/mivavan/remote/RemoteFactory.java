/*
 * Base for remote factories: accept matches only the protocol type the subclass returns from
 * getProtocolType, which also picks the MIME type of the authentication intent. The other hooks
 * are defaults: isExist finds nothing, copying is refused, no service package is named and binding
 * reports success.
 */
package com.mivavan.remote;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.AbstractFactory;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

public abstract class RemoteFactory implements AbstractFactory {

	protected Context mContext;

	@Override
	public void setContext(Context context){
		mContext = context;
	}
	
	public RemoteFactory(Context context) {
		mContext = context;
	}

	protected boolean checkPathFromOldApp(String path) {
		return false;
	}

	@Override
	public boolean accept(ProtocolType type) {
		return type == getProtocolType();
	}

	public abstract ProtocolType getProtocolType();

	@Override
	public abstract ExplorerEntry create(String path) throws IOException;

	@Override
	public ExplorerEntry isExist(String filePath) {
		return null;
	}

	@Override
	public ExplorerEntry isExist(String parentPath, String filePath) {
		// Joins with one slash, so /a and b give /a/b.
		return isExist(parentPath + "/" + filePath);

	}

	@Override
	public void requestAuthentication(Context context, String path) {
		// The intent type is looked up in RemoteService.TYPES by protocol type.
		context.startActivity(new Intent(RemoteService.ACTION_REQUEST_AUTHENTICATION).setType(RemoteService.TYPES.get(getProtocolType())));

	}

	@Override
	public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
		return false;
	}

	@Override
	public String getServicePackage() {
		return null;
	}

	@Override
	public boolean bindService(String path) {
		return true;
	}

}
