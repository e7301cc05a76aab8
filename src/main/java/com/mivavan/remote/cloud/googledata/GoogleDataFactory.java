/*
 * Binds to the entry service for a protocol chosen by the subclass, and creates or looks up
 * entries through that service. bindService starts an asynchronous bind. The ServiceConnection
 * callbacks set mConnected and mEntryService and push both into the EntryServiceWrapper for that
 * protocol. create and isExist first call waitToServiceBinded, so setContext and bindService must
 * come before them.
 */
package com.mivavan.remote.cloud.googledata;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.AbstractFactory;
import com.mivavan.remote.EntryServiceWrapper;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

public abstract class GoogleDataFactory implements AbstractFactory{
	private String TAG="GoogleDataFactory";
	
	Context mContext=null;
	protected volatile boolean mConnected=false;
	protected volatile int mBounded=0;//0 is not binded, 1 is binded, -1 fail
	protected GoogleDataService mEntryService;
	protected EntryServiceWrapper wrapper;
	private RemoteError mError;
	public GoogleDataFactory() {
		wrapper=EntryServiceWrapper.getInstance(getProtocolType());
		// The wrapper starts out marked disconnected until onServiceConnected runs.
		wrapper.setConnected(mConnected);
		mError=new RemoteError();
	}
	
	
	private volatile boolean waiting;
	
	/**
	 * Each call starts a thread that clears waiting after 4000 ms. The loop exits on whichever
	 * comes first: that timeout, a connection, or mBounded of -1. A failed bind therefore returns
	 * at once, while a slow one may return with mEntryService still null.
	 */
	protected void waitToServiceBinded() {
		 waiting=true;
		 Thread t=new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				waiting=false;				
			}
		});
		t.start();
		
		while (!(waiting==false || mConnected==true || mBounded==-1)) {			
		}
	}
	@Override
	public boolean bindService(String path) {
		boolean binded=false;
		try{
			// Returns false without binding when already connected.
			if(!mConnected){
				binded=mContext.bindService(getServiceIntent(), new ServiceConnection() {
					
					@Override
					public void onServiceDisconnected(ComponentName name) {
						mBounded=0;
						mConnected=false;
						mEntryService=null;
						wrapper.setConnected(mConnected);
						Log.e(TAG, "onServiceDisconnected");
					}
					
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						mEntryService=GoogleDataService.Stub.asInterface(service);
						mConnected=true;
						wrapper.setConnected(mConnected);
						wrapper.setEntryService(mEntryService);
						Log.e(TAG, "onServiceConnected");
					}
				}, Context.BIND_AUTO_CREATE);
				// mBounded records only whether the bind request was accepted; mConnected turns
				// true later, in onServiceConnected.
				mBounded=!binded?-1:1;
			}
		}catch(SecurityException ex){
			// A SecurityException counts as a failed bind, so waitToServiceBinded stops at once.
			mBounded=-1;
			binded=false;
		}
		return binded;
	}
	
	@Override
	public void setContext(Context context) {
		mContext=context;
	}

	@Override
	public ExplorerEntry create(String path) throws IOException {		
		waitToServiceBinded();
		try {
			// A null service here means the wait timed out or the bind failed, so control falls to
			// the "service not ready" IOException.
			if(mEntryService!=null){
				GoogleDataEntry entry=mEntryService.create(path,mError);
				// The service reports failures through mError; a non-zero code is thrown with the
				// path even if an entry came back.
				if(mError.code!=0){
					throw new RemoteServiceException(mError, path);
				}
				if(entry==null){
					throw new RemoteServiceException("Can't create new item", Integer.MAX_VALUE);
				}
				return entry;
			}
		} catch (RemoteException e) {
			throw new IOException(e.getMessage());
		}
		throw new IOException("service not ready");
	}

	@Override
	public ExplorerEntry isExist(String filePath) {
		// Any failure, including a timeout, yields null, so a missing item and an unreachable
		// service look the same to callers.
		ExplorerEntry entry=null;
		try {
			waitToServiceBinded();
			if(mEntryService!=null){
				entry = mEntryService.isExist(filePath,mError);
			}
		} catch (Throwable e) {
		}
		return entry;
	}

	@Override
	public ExplorerEntry isExist(String parentpath, String fileName) {
		return isExist(parentpath + "/"+ fileName);
	}
	
	@Override
	public boolean accept(ProtocolType type) {
		return false;
	}
	
	
	
	protected Intent getServiceIntent(){
		return new Intent(Const.ACTION_BIND_SERVICE).setType(Const.TYPES.get(getProtocolType()));
	}
	
	public abstract ProtocolType getProtocolType();
	
	@Override
	public void requestAuthentication(Context ctx, String filePath) {
		ctx.startActivity(new Intent(Const.ACTION_REQUEST_AUTHENTICATION).setType(Const.TYPES.get(getProtocolType())));
		
	}

}
