/*
 * Base for factories that accept only the DROPBOX protocol type and leave entry creation to
 * subclasses. It keeps a Context, given at construction or replaced through setContext.
 * Authentication requests go out as an activity intent typed by the protocol. Lookups by path
 * return null unless a subclass overrides them.
 */
package com.mivavan.remote.cloud.dropbox;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.AbstractFactory;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

public abstract class DropboxRemoteFactory implements AbstractFactory {
	protected Context mContext;

	public DropboxRemoteFactory(Context context) {
		mContext = context;
	}

	@Override
	public boolean accept(ProtocolType type) {
		// A DROPBOX type is accepted whatever getProtocolType returns.
		return type == ProtocolType.DROPBOX;
	}

	@Override
	public ExplorerEntry isExist(String filePath) {
		return null;
	}

	@Override
	public abstract DropboxEntry create(String path) throws IOException;

	@Override
	public ExplorerEntry isExist(String parentpath, String fileName) {
		// Joins the parts with one slash, so "/a" and "b" become "/a/b".
		return isExist(parentpath + "/" + fileName);
	}

	public abstract ProtocolType getProtocolType();

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public void requestAuthentication(Context context, String filePath) {
		Intent requestAuthentication = new Intent(
				Const.ACTION_REQUEST_AUTHENTICATION).setType(Const.TYPES
				.get(getProtocolType()));
		context.startActivity(requestAuthentication);

	}

}
