/*
 * Binds to the protocol's entry service and creates or looks up UPnP entries through it.
 * bindService starts an asynchronous bind whose callbacks publish the service and connected flag
 * to the shared EntryServiceWrapper. create and isExist first call waitToServiceBinded, which
 * blocks until that callback fires, the bind is known to have failed, or about four seconds pass.
 * setContext must be called before bindService.
 */
package com.mivavan.remote.upnp;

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

public abstract class UPnPFactory implements AbstractFactory {
    private String TAG = "UPnPFactory";
    protected UPnPEntryService mEntryService;
    protected volatile boolean mConnected = false;
    /**
     * 0 means not tried or disconnected, 1 means the bind request was accepted, and -1 means it
     * was refused or threw SecurityException; -1 ends waitToServiceBinded early.
     */
    protected volatile int mBounded = 0;
    protected Context mContext;
    protected EntryServiceWrapper wrapper;
    private RemoteError mError;
    private volatile boolean waiting;

    public UPnPFactory() {
        // getProtocolType is abstract, so it runs in the subclass before that subclass's own field
        // initialisers.
        wrapper = EntryServiceWrapper.getInstance(getProtocolType());
        wrapper.setConnected(mConnected);
        mError = new RemoteError();
    }

    @Override
    public boolean accept(ProtocolType type) {
        return type == ProtocolType.UPNP;
    }

    @Override
    public boolean bindService(String filePath) {
        boolean connected = false;
        // When already connected, no new bind is made and false is returned.
        if (!mConnected) {
            try {
                Intent intent = getServiceIntent();
                connected = mContext.bindService(intent, new ServiceConnection() {

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        mBounded = 0;
                        mConnected = false;
                        mEntryService = null;
                        wrapper.setConnected(mConnected);
                        Log.e(TAG, "onServiceDisconnected");

                    }

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        mEntryService = UPnPEntryService.Stub.asInterface(service);
                        mConnected = true;
                        wrapper.setConnected(mConnected);
                        wrapper.setEntryService(mEntryService);
                        Log.e(TAG, "onServiceConnected");
                    }
                }, Context.BIND_AUTO_CREATE);
                // A true result only means the request was accepted; mEntryService stays null
                // until onServiceConnected runs on the main thread.
                mBounded = connected ? 1 : -1;
            } catch (SecurityException e) {
                mBounded = -1;
            }
        }
        return connected;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    protected Intent getServiceIntent() {
        return new Intent(Const.ACTION_BIND_SERVICE)
                .setType(Const.TYPES.get(getProtocolType()));
    }


    @Override
    public void requestAuthentication(Context context, String filePath) {
        context.startActivity(new Intent(Const.ACTION_REQUEST_AUTHENTICATION)
                .setType(Const.TYPES.get(getProtocolType())));
    }

    @Override
    public ExplorerEntry create(String filePath) throws IOException {
        // If the wait ends without a connection, mEntryService is null and IOException is thrown;
        // a null entry from the service becomes RemoteServiceException.
        waitToServiceBinded();
        try {
            if (mEntryService != null) {
                UPnPEntry entry = mEntryService.create(filePath);
                if (entry != null)
                    return entry;
                else
                    throw new RemoteServiceException("Can't create new item", Integer.MAX_VALUE);
            } else {
                throw new IOException("service not ready");
            }
        } catch (RemoteException e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public ExplorerEntry isExist(String filePath) {
        // A missing service and any Throwable from the call both give null, so null means either
        // absent or unknown.
        waitToServiceBinded();
        try {
            if (mEntryService != null)
                return mEntryService.isExist(filePath, mError);
            else
                return null;
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public ExplorerEntry isExist(String parentpath, String fileName) {
        // Joins with a slash, e.g. "/a" and "b.mp3" give "/a/b.mp3".
        return isExist(parentpath + "/" + fileName);
    }

    // Busy-waits until the service connects, binding fails, or about four seconds pass.
    protected void waitToServiceBinded() {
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
        // Spins without sleeping. Since onServiceConnected is delivered on the main thread, a call
        // made from the main thread can only end through the timer or a -1 bind.
        while (waiting && !mConnected && mBounded != -1) {
        }
    }


    public abstract ProtocolType getProtocolType();
}
