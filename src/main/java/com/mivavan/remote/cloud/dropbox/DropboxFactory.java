/*
 * Binds to the service that handles Dropbox entries and creates entries through it. setContext
 * must supply a Context before bindService runs. The connection callback stores the binder as
 * DropboxEntryService and publishes it, with the connected flag, to the protocol's
 * EntryServiceWrapper, where DropboxEntry reads it. create and isExist first block in
 * waitToServiceBinded until the service connects, binding fails or the timer ends. They then call
 * the service with one shared RemoteError.
 */
package com.mivavan.remote.cloud.dropbox;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.AbstractFactory;
import com.mivavan.remote.EntryServiceWrapper;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

public abstract class DropboxFactory implements AbstractFactory {

	Context mContext = null;
	/**
	 * Written by the connection callbacks; it is volatile so the wait loop sees changes made on
	 * another thread.
	 */
	protected volatile boolean mConnected = false;
	/**
	 * Binding state: 0 before binding or after a disconnect, 1 when bindService was accepted, and
	 * -1 when it was refused or threw SecurityException.
	 */
	protected volatile int mBounded = 0;
	protected EntryServiceWrapper wrapper;
	protected DropboxEntryService mEntryService;

	/**
	 * Cleared by the timer thread after 4000 ms, which ends the wait loop.
	 */
	private volatile boolean waiting;
	/**
	 * Shared by every service call from this factory; the service writes its result code and
	 * message into it.
	 */
	private RemoteError mError;

	// Spins until the service is bound, binding fails, or 4 seconds pass.
	protected void waitToServiceBinded() {
		// The loop polls on the calling thread without pausing. An interrupted timer clears the
		// flag early, which ends the wait at once.
		waiting = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				waiting = false;
			}
		}).start();
		while (waiting) {
			if (mConnected) {
				break;
			} else if(mBounded == -1){
				break;
			}

		}
	}

	public DropboxFactory() {
		// getProtocolType is abstract and runs here, before any subclass constructor body, so it
		// must not depend on subclass fields.
		wrapper = EntryServiceWrapper.getInstance(getProtocolType());
		wrapper.setConnected(mConnected);
		mError = new RemoteError();
	}

	@Override
	public boolean accept(ProtocolType type) {
		return false;
	}

	@Override
	public boolean bindService(String path) {
		boolean result;
		try {
			result = false;
			// When already connected, no new binding is made, false is returned and mBounded is
			// left as it was.
			if (!mConnected) {
				result = mContext.bindService(getServiceIntent(),
						new ServiceConnection() {

							@Override
							public void onServiceDisconnected(ComponentName name) {
								mBounded = 0;
								mConnected = false;
								mEntryService = null;
								wrapper.setConnected(mConnected);
							}

							@Override
							public void onServiceConnected(ComponentName name,
									IBinder service) {
								mEntryService = DropboxEntryService.Stub
										.asInterface(service);
								mConnected = true;
								wrapper.setConnected(mConnected);
								wrapper.setEntryService(mEntryService);
							}
						}, Context.BIND_AUTO_CREATE);
				// Recording a refusal as -1 lets a waiting create or isExist stop spinning before
				// the 4 seconds run out.
				mBounded = result ? 1 : -1;
			}
		} catch (SecurityException e) {
			result = false;
			mBounded = -1;
		}
		return result;
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public ExplorerEntry create(String path) throws IOException {
		waitToServiceBinded();
		try {
			// A null service after the wait leads to the not-ready IOException at the end.
			if (mEntryService != null) {
				DropboxEntry entry = mEntryService.create(path, mError);
				// An error code takes precedence over the returned entry. A null entry with
				// NO_ERROR still throws, using code Integer.MAX_VALUE.
				if (mError.code != RemoteError.NO_ERROR) {

					throw new RemoteServiceException(mError, path);
				} else if (entry == null) {
					throw new RemoteServiceException("Can't create new item",
							Integer.MAX_VALUE);
				} else {
					return entry;
				}
			}
		} catch (RemoteException e) {
			throw new IOException(e.getMessage());
		}
		throw new IOException("service not ready");
	}

	@Override
	public ExplorerEntry isExist(String filePath) {
		// Here the wait sits inside the try, so any Throwable from it, or from the service call,
		// yields null. mError is not inspected.
		try {
			waitToServiceBinded();
			if (mEntryService != null) {
				return mEntryService.isExist(filePath, mError);
			}
		} catch (Throwable e) {
		}
		return null;

	}

	@Override
	public ExplorerEntry isExist(String parentpath, String fileName) {
		// Joins the parts with one slash, so "/docs" and "a.txt" give "/docs/a.txt".
		return isExist(parentpath + "/" + fileName);
	}

	abstract public ProtocolType getProtocolType();

	/**
	 * Uses the bind action with the MIME type that Const.TYPES maps to this protocol;
	 * requestAuthentication uses the same type.
	 */
	protected Intent getServiceIntent() {
		return new Intent(Const.ACTION_BIND_SERVICE).setType(Const.TYPES
				.get(getProtocolType()));
	}

	@Override
	public void requestAuthentication(Context context, String filePath) {
		Intent requestAuthentication = new Intent(
				Const.ACTION_REQUEST_AUTHENTICATION).setType(Const.TYPES
				.get(getProtocolType()));
		context.startActivity(requestAuthentication);
	}

}
