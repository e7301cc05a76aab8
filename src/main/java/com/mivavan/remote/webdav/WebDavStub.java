/*
 * A binder implementation of EntryService that maps each remote call onto WebDavEntry's static
 * helpers. Each method that takes a RemoteError resets error.code to NO_ERROR first. On failure it
 * copies the throwable into that error and returns null, or just returns, so nothing is thrown
 * across the process boundary. getEntryStream's stream loads the whole child list in open and
 * hands it out in chunks in read, so open must come before read and close.
 */
package com.mivavan.remote.webdav;

import android.os.RemoteException;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.EntryService;
import com.mivavan.remote.EntryStream;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.util.EntryStreamHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WebDavStub extends EntryService.Stub {

	@Override
	public void excute(RemoteEntry entry, String mimeType, int viewType, RemoteError error) throws RemoteException {
	}

	@Override
	public RemoteEntry getParent(RemoteEntry entry, RemoteError error) throws RemoteException {
		error.code = RemoteError.NO_ERROR;
		RemoteEntry parent = null;
		try {
			// The entry's own scheme marks the top, so the parent is null there.
			parent = WebDavEntry.getParent(entry, entry.getProtocolType().getScheme());
		} catch (Throwable e) {
			error.copyFromException(e);
		}
		return parent;
	}

	@Override
	public List<RemoteEntry> getChilds(RemoteEntry entry, RemoteError error) throws RemoteException {
		error.code = RemoteError.NO_ERROR;
		try {
			List <RemoteEntry> list = new ArrayList<RemoteEntry>();
			// Children are built as WebDavEntry objects and cast to RemoteEntry; either catch
			// branch leaves the result null.
			ArrayList<ExplorerEntry> childsTemp = WebDavEntry.getChilds(entry);
			for(ExplorerEntry e:childsTemp){
				list.add((RemoteEntry) e);
			}
			return list;
		} catch (RemoteServiceException e) {
			e.printStackTrace();
			error.copyFromException(e);
		}catch (Throwable e){
			error.copyFromException(e);
			e.printStackTrace();
			return null;
		}
		return null;
	}

	@Override
	public void delete(RemoteEntry entry, RemoteError error) throws RemoteException {
		error.code = RemoteError.NO_ERROR;
		try {
			WebDavEntry.delete(entry);
		} catch (RemoteServiceException e) {
			error.copyFromException(e);
		}catch (Throwable e){
			error.copyFromException(e);
			e.printStackTrace();
		}
	}

	@Override
	public void renameTo(RemoteEntry entry, String newName, RemoteError error) throws RemoteException {
		error.code = RemoteError.NO_ERROR;
		try {
			WebDavEntry.rename(entry, newName);
		} catch (RemoteServiceException e) {
			error.copyFromException(e);
		}catch(Throwable e){
			error.copyFromException(e);
			e.printStackTrace();
		}
	}

	@Override
	public void createNewDirectory(RemoteEntry entry, String newDirName, RemoteError error) throws RemoteException {
		error.code = RemoteError.NO_ERROR;
		try {
			WebDavEntry.createNewDirectory(entry, newDirName);
		} catch (RemoteServiceException e) {
			error.copyFromException(e);
		}catch(Throwable e){
			error.copyFromException(e);
			e.printStackTrace();
		}
	}

	@Override
	public RemoteEntry create(String path, RemoteError error) throws RemoteException {
		error.code = RemoteError.NO_ERROR;
		RemoteEntry entry = null;
		try {
			if (path.indexOf('?') <= 0) {
				throw new IOException("Application version is too old, please update it from Market in order to be compatible with newer plugins");
			}
			entry = new WebDavEntry(path, false);
		} catch (RemoteServiceException e) {
			error.copyFromException(e);
		}catch(Throwable e){
			error.copyFromException(e);
		}
		return entry;
	}

	/***
	 * create WebDavEntry without create Connection
	 **/
	@Override
	public RemoteEntry isExist(String path, RemoteError error) throws RemoteException {
		error.code = RemoteError.NO_ERROR;
		RemoteEntry entry = null;
		try {
			// The path is cut at the last profile marker, so a resource the server does not list
			// is reported as missing instead of becoming a synthetic profile folder. A path
			// without the marker makes substring throw, which ends up in error with a null result.
			entry = new WebDavEntry(path.substring(0, path.lastIndexOf("&isProfile=true")), false); 
		} catch (Exception e) {
			error.copyFromException(e);
			e.printStackTrace();
		}
		return entry;
	}

	@Override
	public EntryStream getEntryStream(RemoteError error) throws RemoteException {
		return new EntryStream.Stub() {
			
			// Holds the children between open and close; it is only set in open.
			EntryStreamHelper<RemoteEntry> mHelper;
			
			@Override
			public void open(RemoteEntry entry, RemoteError error) throws RemoteException{
				// getChilds reports failures through error and returns null, and that null is
				// passed to the helper unchanged.
				mHelper = new EntryStreamHelper<RemoteEntry>(WebDavStub.this.getChilds(entry, error));
			}
			
			@Override
			public void close(RemoteError error) throws RemoteException {
				mHelper.release();
				
			}

			@Override
			public List<RemoteEntry> read(int max, RemoteError error)
					throws RemoteException {
				try {
					// Exceptions from the helper go into error and the caller gets null.
					return mHelper.read(max);
				} catch (Exception ex) {
					
					error.copyFromException(ex);
					return null;
				}
				
			}
		};
	}

	@Override
	public void createNewFile(RemoteEntry entry, String newFileName,
			RemoteError error) throws RemoteException {
		error.code = RemoteError.NO_ERROR;
		try{
			// createNewFile always throws, so error is always filled here.
			WebDavEntry.createNewFile(entry, newFileName);
		}catch(Throwable e){
			error.copyFromException(e);
			e.printStackTrace();
		}
		
	}

}
