/*
 * Base for factories that accept only the BOX protocol type and leave entry creation and
 * single-path lookup to subclasses. It keeps a Context, given at construction or replaced through
 * setContext. Authentication requests go out as an activity intent typed by the protocol.
 */
package com.mivavan.remote.cloud.box;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.AbstractFactory;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

public abstract class BoxRemoteFactory implements AbstractFactory {

	protected Context mContext;

	public BoxRemoteFactory(Context context) {
		mContext = context;
	}

	@Override
	public boolean accept(ProtocolType type) {
		// A BOX type is accepted whatever getProtocolType returns.
		return type == ProtocolType.BOX;
	}

	@Override
	public void setContext(Context context) {
		this.mContext = context;
	}

	@Override
	public void requestAuthentication(Context context, String filePath) {
		Intent requestAuthentication = new Intent(
				Const.ACTION_REQUEST_AUTHENTICATION).setType(Const.TYPES
				.get(getProtocolType()));
		context.startActivity(requestAuthentication);
	}

	@Override
	public ExplorerEntry isExist(String parentpath, String fileName) {
		// Joins the parts with one slash before the single-path lookup, so "/a" and "b" become
		// "/a/b".
		return isExist(parentpath + "/" + fileName);
	}

	@Override
	public abstract BoxEntry create(String path) throws IOException;

	public abstract ProtocolType getProtocolType();
}
