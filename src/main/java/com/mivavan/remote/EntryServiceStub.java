/*
 * Binder-side implementation of EntryService that rebuilds an ExplorerEntry from each incoming
 * RemoteEntry through the MasterFactory singleton and runs the requested operation on it. Failures
 * never cross the binder as exceptions: every method first resets the caller's RemoteError to
 * NO_ERROR and fills it on failure, so the client reads it after the call returns. Entries going
 * back to the client are cast to RemoteEntry, so the factory must produce RemoteEntry instances;
 * otherwise the cast fails and is reported as ERROR. getEntryStream layers a paging stream over
 * getChilds so a directory listing can be read in batches.
 */
package com.mivavan.remote;

import android.content.Context;
import android.os.RemoteException;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.util.EntryStreamHelper;
import com.mivavan.remote.util.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EntryServiceStub extends EntryService.Stub {

	/**
	 * Only excute uses the context, to act on an entry.
	 */
	protected Context mContext;

	public EntryServiceStub(Context context) {
		mContext = context;
	}

	/**
	 * The default lookup uses only the path of the RemoteEntry. Subclasses may override it to map
	 * entries differently.
	 */
	protected ExplorerEntry createEntry(RemoteEntry rentry) throws IOException {
		return MasterFactory.getInstance().create(rentry.getPath());
	}

	@Override
	public void excute(RemoteEntry source, String mime, int flag, RemoteError error) throws RemoteException {
		error.code = RemoteError.NO_ERROR;
		try {
			ExplorerEntry ext = createEntry(source);
			ext.excute(mContext, mime);
		} catch (RemoteServiceException e) {
			// This catch must stay ahead of the Throwable one. Here the RemoteServiceException
			// overload of copyFromException runs and keeps the exception's own reason code, while
			// the later catch always reports ERROR.
			error.copyFromException(e);
		} catch (Throwable e) {
			error.code = RemoteError.ERROR;
			error.message = e.getMessage();
			e.printStackTrace();
		}
	}

	@Override
	public RemoteEntry getParent(RemoteEntry source, RemoteError error) throws RemoteException {
		error.code = RemoteError.NO_ERROR;
		try {
			ExplorerEntry ext = createEntry(source);
			// A parent that is not a RemoteEntry throws ClassCastException, which is reported as
			// ERROR, and null is returned.
			return (RemoteEntry) ext.getParent();
		} catch (RemoteServiceException e) {
			error.copyFromException(e);
		} catch (Throwable e) {
			error.code = RemoteError.ERROR;
			error.message = e.getMessage();
			e.printStackTrace();
		}
		// Null is returned only on failure, with the cause in error.
		return null;
	}

	@Override
	public List<RemoteEntry> getChilds(RemoteEntry source, RemoteError error) throws RemoteException {
		error.code = RemoteError.NO_ERROR;
		try {
			// Each child is copied into a fresh list by casting. An empty directory yields an
			// empty list, not null.
			List<RemoteEntry> retVal = new ArrayList<RemoteEntry>();
			ExplorerEntry ext = createEntry(source);
			ArrayList<ExplorerEntry> childsTemp = ext.getChilds();
			for (ExplorerEntry e : childsTemp) {
				retVal.add((RemoteEntry) e);
			}
			return retVal;
		} catch (RemoteServiceException e) {
			e.printStackTrace();
			error.copyFromException(e);
		} catch (Throwable e) {
			error.copyFromException(e);
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void delete(RemoteEntry source, RemoteError error) throws RemoteException {
		error.code = RemoteError.NO_ERROR;
		try {
			ExplorerEntry ext = createEntry(source);
			ext.delete();
		} catch (RemoteServiceException e) {
			error.copyFromException(e);
		} catch (Throwable e) {
			error.copyFromException(e);
			e.printStackTrace();
		}
	}

	@Override
	public void renameTo(RemoteEntry source, String name, RemoteError error) throws RemoteException {
		error.code = RemoteError.NO_ERROR;
		try {
			ExplorerEntry ext = createEntry(source);
			ext.renameTo(name);
		} catch (RemoteServiceException e) {
			error.copyFromException(e);
		} catch (Throwable e) {
			error.copyFromException(e);
			e.printStackTrace();
		}
	}

	@Override
	public void createNewFile(RemoteEntry source, String fileName, RemoteError error) throws RemoteException {
		error.code = RemoteError.NO_ERROR;
		try {
			ExplorerEntry ext = createEntry(source);
			ext.createNewFile(fileName);
		} catch (RemoteServiceException e) {
			error.copyFromException(e);
		} catch (Throwable e) {
			error.copyFromException(e);
			e.printStackTrace();
		}
	}

	@Override
	public void createNewDirectory(RemoteEntry source, String fileName, RemoteError error) throws RemoteException {
		error.code = RemoteError.NO_ERROR;
		try {
			ExplorerEntry ext = createEntry(source);
			ext.createNewDirectory(fileName);
		} catch (RemoteServiceException e) {
			error.copyFromException(e);
		} catch (Throwable e) {
			error.copyFromException(e);
			e.printStackTrace();
		}
	}

	@Override
	public RemoteEntry create(String path, RemoteError error) throws RemoteException {
		error.code = RemoteError.NO_ERROR;
		try {
			L.e("RemoteEntry.create: %s", path);
			// This call skips createEntry and hands the raw path straight to the factory, so an
			// override of createEntry has no effect here.
			RemoteEntry entry = (RemoteEntry) MasterFactory.getInstance().create(path);
			L.e("RemoteEntry.create.entry: %s", entry);
			return entry;
		} catch (RemoteServiceException e) {
			error.copyFromException(e);
		} catch (Throwable e) {
			error.copyFromException(e);
		}
		return null;
	}

	@Override
	public RemoteEntry isExist(String filePath, RemoteError error) throws RemoteException {
		RemoteEntry retVal = null;
		error.code = RemoteError.NO_ERROR;
		try {
			// retVal stays null if the lookup throws. Because e is typed Exception, the Throwable
			// overload of copyFromException runs, so even a RemoteServiceException is reported as
			// ERROR.
			retVal = (RemoteEntry) MasterFactory.getInstance().isExist(filePath);
		} catch (Exception e) {
			error.copyFromException(e);
			e.printStackTrace();
		}
		return retVal;
	}

	@Override
	public EntryStream getEntryStream(RemoteError error) throws RemoteException {
		// Each call returns a new stream with its own helper. The error argument of this method is
		// never written. Calls must run open, then read any number of times, then close.
		return new EntryStream.Stub() {

			EntryStreamHelper<RemoteEntry> mHelper;

			@Override
			public void open(RemoteEntry dir, RemoteError error) throws RemoteException {
				// If getChilds fails, it fills error and returns null, and the helper is built
				// over that null.
				mHelper = new EntryStreamHelper<RemoteEntry>(EntryServiceStub.this.getChilds(dir, error));
			}

			@Override
			public void close(RemoteError error) throws RemoteException {
				mHelper.release();
			}

			@Override
			public List<RemoteEntry> read(int max, RemoteError error) throws RemoteException {
				List<RemoteEntry> retVal = null;

				try {
					// Any exception from the helper, including one from reading before open, is
					// reported through error, and null is returned.
					retVal = mHelper.read(max);
				} catch (Exception e) {
					error.copyFromException(e);
				}
				return retVal;
			}

		};
	}
}
