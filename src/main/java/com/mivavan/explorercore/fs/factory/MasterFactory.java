/*
 * Routes each entry request to the first registered factory whose accept matches the protocol
 * parsed from the path, returning null or false when none does. Entries are created directly, by a
 * callback variant that binds the service on a side thread, or by an async task that binds first
 * and is cancelled after ten seconds. registryPrototype installs a JVM-wide URL handler for the
 * remote schemes.
 */
package com.mivavan.explorercore.fs.factory;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MasterFactory implements AbstractFactory {
	private static volatile MasterFactory instance = null;
	/**
	 * Guards registryPrototype, since URL.setURLStreamHandlerFactory throws an Error if called a
	 * second time in the same JVM.
	 */
	private static boolean registerHandler = false;

	public static MasterFactory getInstance() {
		if (instance == null) {
			synchronized (MasterFactory.class) {
				if (instance == null)
					instance = new MasterFactory();
			}
		}
		return instance;
	}

	/**
	 * Order matters: getFactory returns the earliest registered factory that accepts a protocol,
	 * so a later one for the same protocol is never used.
	 */
	private ArrayList<AbstractFactory> factories = new ArrayList<AbstractFactory>();

	public void registerFactory(AbstractFactory factory) {
		factories.add(factory);
	}

	public AbstractFactory getFactory(ProtocolType protocol) {
		for (AbstractFactory factory : factories) {
			if(factory.accept(protocol)) return factory;
		}
		return null;
	}

    public void setContext(Context context) {
    }

	/**
	 * The service bind runs on a new thread while create runs at once on the caller's thread, so
	 * creation does not wait for the bind. Any Throwable, including one thrown by onSuccess, goes
	 * to onFail.
	 */
	public void create(final String path, final OnEntryCreatedListener callback) {
		try {
			new Thread() {
				@Override
				public void run() {			
					bindService(path);
				}
			}.start();
			ExplorerEntry entry = create(path);
			callback.onSuccess(entry);			
		} catch (Throwable e) {
			callback.onFail(e);
		}
	}

	private class ServiceAsyncTask extends
			BaseTask.SimpleTask<String, ExplorerEntry> {
		private String mPath;

		public ServiceAsyncTask(Context context, String path) {
			super(context);
			mPath = path;
		}

		protected void onPreExecute() {
			super.onPreExecute();			
			bindService(mPath);
		};

		@Override
		protected ExplorerEntry doInBackground(String... params) {
			try {				
				ExplorerEntry entry = create(params[0]);
				// A null result, meaning no factory matched or the factory returned null, is
				// reported as a failure with the message "Cannot open file".
				if (entry == null)
					fail(new IOException("Cannot open file"));
				return entry;
			} catch (IOException e) {
				fail(e);
				return null;
			}
		}

		@Override
		protected void onCancelled() {
			// createAsync's timeout thread cancels the task, so cancellation is reported as a time
			// out.
			mCallback.onFail(new Throwable("Time out"));
		}
	}

	
	public static abstract class OnEntryCreatedListener extends TaskCallBack.SimpleTaskCallback<ExplorerEntry>{}
	public void createAsync(Context context, final String path, final OnEntryCreatedListener callback) {
		final ServiceAsyncTask creatingTask = new ServiceAsyncTask(context, path);
		creatingTask.setCallback(callback);
		creatingTask.execute(path);
		/* Timeout thread */
		new Thread("EntryCreatingTimeOutThread") {
			@Override
			public void run() {
				try {
					Thread.sleep(10 * 1000);
					// Cancels only a task still running after 10 * 1000 ms, that is ten seconds; a
					// finished or already cancelled task is left alone.
					if (!creatingTask.isCancelled()
							&& !creatingTask.isDone()) {
						creatingTask.cancel(true);
					}
				} catch (Throwable e) {}
			};
		}.start();
	}

	// --------------------------------------------------------------------------------------------

	
	@Override
	public ExplorerEntry create(String path) throws IOException {
		// ProtocolType.createProtocol derives the protocol from the path string; a path no
		// registered factory accepts yields null instead of an exception.
		AbstractFactory factory = getFactory(ProtocolType.createProtocol(path));
		if (factory != null) {
			return factory.create(path);
		}
		return null;
	}
	
	@Override
	public ExplorerEntry isExist(String path) {
		AbstractFactory factory = getFactory(ProtocolType.createProtocol(path));
		if (factory != null) {
			return factory.isExist(path);
		}
		return null;
	}

	@Override
	public ExplorerEntry isExist(String parentPath, String name) {
		AbstractFactory factory = getFactory(ProtocolType.createProtocol(parentPath));
		if (factory != null) {
			return factory.isExist(parentPath, name);
		}
		return null;
	}
	
	@Override
	public void requestAuthentication(Context context, String path) {
		AbstractFactory factory = getFactory(ProtocolType.createProtocol(path));
		if (factory != null) {
			factory.requestAuthentication(context, path);
		}
	}

	@Override
	public boolean bindService(String path) {
		AbstractFactory factory = getFactory(ProtocolType.createProtocol(path));
		if (factory != null) {
			return factory.bindService(path);
		}
		return false;
	}

	@Override
	public String getServicePackage() {
		return null;
	}

	@Override
	public boolean accept(ProtocolType protocol) {
		return false;
	}

	@Override
	public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
		// The factory is picked by the source entry's protocol only; judging the destination is
		// left to that factory.
		AbstractFactory factory = getFactory(src.getProtocolType());
		if(factory != null) {
			return factory.canCopy(src, dest);
		}
		return false;
	}

    public static void registryPrototype() {
        if(!registerHandler){
            registerHandler = true;
            final List<String> protocols = Arrays.asList(ProtocolType.SMB.toString(), ProtocolType.FTP.toString(),
                    ProtocolType.SFTP.toString(), ProtocolType.FTPS.toString(), ProtocolType.MIVAVAN.toString(),
                    ProtocolType.BOX.toString(), ProtocolType.DROPBOX.toString(), ProtocolType.GOOGLEDATA.toString());

            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    // Only the listed schemes get a handler, and its openConnection returns null,
                    // so such URLs can be built and parsed but not opened; other schemes get null
                    // and fall back to the JVM's default handlers.
                    return protocols.contains(protocol) ? new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL u) throws IOException {
                            return null;
                        }
                    } : null;
                }
            });
        }
    }


}
