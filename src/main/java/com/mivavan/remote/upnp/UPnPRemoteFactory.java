/*
 * Base for UPnP factories that build entries directly, with no service binding. Subclasses supply
 * create and getProtocolType, while this class accepts only the UPnP protocol, keeps the context
 * and requests authentication through an intent typed by protocol.
 */
package com.mivavan.remote.upnp;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.AbstractFactory;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

public abstract class UPnPRemoteFactory implements AbstractFactory {
	protected Context mContext;

	public UPnPRemoteFactory(Context c) {
		mContext = c;
	}
	
	@Override
	public abstract UPnPEntry create(String filePath) throws IOException;

	@Override
	public boolean accept(ProtocolType type) {
		return type == ProtocolType.UPNP;
	}

	@Override
	public ExplorerEntry isExist(String filePath) {
		// Always null, so existence checks never find an entry; the two-argument form joins the
		// parts with "/" and returns this same result.
		return null;
	}

	@Override
	public ExplorerEntry isExist(String parentpath, String fileName) {
		return isExist(parentpath + "/" + fileName);
	}

	@Override
	public void setContext(Context context) {
		mContext = context;

	}


	@Override
	public void requestAuthentication(Context context, String filePath) {
		context.startActivity(new Intent(Const.ACTION_REQUEST_AUTHENTICATION)
				.setType(Const.TYPES.get(getProtocolType())));
	}

	public abstract ProtocolType getProtocolType();
}
