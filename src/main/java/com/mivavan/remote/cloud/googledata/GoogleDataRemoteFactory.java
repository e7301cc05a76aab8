/*
 * Base for factories that build GoogleDataEntry objects through a create supplied by the subclass.
 * It accepts only the GOOGLEDATA protocol and answers existence checks by attempting that create.
 */
package com.mivavan.remote.cloud.googledata;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.AbstractFactory;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

public abstract class GoogleDataRemoteFactory implements AbstractFactory{

	protected Context mContext;
	
	public GoogleDataRemoteFactory(Context context) {
		mContext = context;
	}
	@Override
	public boolean accept(ProtocolType type) {
		return type==ProtocolType.GOOGLEDATA;
	}

	@Override
	public abstract GoogleDataEntry create(String path) throws IOException;

	@Override
	public ExplorerEntry isExist(String filePath) {
		GoogleDataEntry entry = null;
		try {
			// Asks the remote side through create; a path it cannot create gives null.
			entry = create(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return entry;
	}

	@Override
	public ExplorerEntry isExist(String parentpath, String fileName) {
		// Joins the two parts with a single slash: "docs" and "a.txt" give "docs/a.txt", and a
		// parent that already ends in a slash gets a second one.
		return isExist(parentpath + "/"+ fileName);
	}
	
	public abstract ProtocolType getProtocolType();
	
	@Override
	public void setContext(Context context) {
		mContext = context;
	}
	
	@Override
	public void requestAuthentication(Context ctx, String filePath) {
		Log.e("wwwww", "request authen");
		// The intent carries only the MIME type mapped to this protocol in Const.TYPES; filePath
		// is not passed on.
		ctx.startActivity(new Intent(Const.ACTION_REQUEST_AUTHENTICATION).setType(Const.TYPES.get(getProtocolType())));
		
	}

}
