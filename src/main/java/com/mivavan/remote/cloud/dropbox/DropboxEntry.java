/*
 * Represents one Dropbox item whose operations, apart from the stream getters, run in a separately
 * bound service. Each call reads the service from an EntryServiceWrapper, casts it to
 * DropboxEntryService and passes the entry and the inherited mError to it. When the wrapper
 * reports no connection or the binder call fails, mError receives Integer.MAX_VALUE and a message
 * before the error check. Whether a thumbnail can be made, and the Dropbox path, are plain fields.
 * The Parcelable form appends them after the superclass fields.
 */
package com.mivavan.remote.cloud.dropbox;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.EntryServiceWrapper;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.cloud.CloudEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DropboxEntry extends CloudEntry {
	/**
	 * Travels through parcels as an int, 1 for true and 0 for false.
	 */
	protected boolean mThumbable = false;
	/**
	 * Path used for the display path; within this class it is assigned only from a parcel.
	 */
	protected String mDropboxPath;
	/**
	 * Not written to parcels, so the parcel constructor fetches it again for the protocol type.
	 */
	protected EntryServiceWrapper mEsWrapper;

	public DropboxEntry(String path) throws IOException {
		this();
	}

	public DropboxEntry() {
		super();
		// The protocol type must be set before getInstance is called, because the wrapper is
		// looked up by that type.
		mProtocolType = ProtocolType.DROPBOX;
		mEsWrapper = EntryServiceWrapper.getInstance(mProtocolType);

	}

	@Override
	public String getDisplayPath() {
		return ProtocolType.DROPBOX.getScheme() + mDropboxPath;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return null;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return null;
	}

	/**
	 * When connected, the service's answer is returned without looking at mError. The disconnected
	 * and RemoteException paths record code Integer.MAX_VALUE and fall through to the error check.
	 */
	@Override
	public ExplorerEntry getParent() throws IOException {
		try {
			if (mEsWrapper.isConnected()) {
				return ((DropboxEntryService) mEsWrapper.getEntryService())
						.getParent(this, mError);
			} else {
				mError.code = Integer.MAX_VALUE;
				mError.message = "Service is not ready";
			}
		} catch (RemoteException e) {
			mError.code = Integer.MAX_VALUE;
			mError.message = e.getMessage();
		}
		if (mError.code != RemoteError.NO_ERROR) {
			throw new RemoteServiceException(mError);
		} else {
			return null;
		}
	}

	/**
	 * A non-null list from the service is copied and returned without checking mError. A null list
	 * with NO_ERROR returns null, and a null list with any other code throws
	 * RemoteServiceException.
	 */
	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException {
		try {
			if (mEsWrapper.isConnected()) {
				List<DropboxEntry> entries = ((DropboxEntryService) mEsWrapper
						.getEntryService()).getChilds(this, mError);
				if (entries != null) {
					return new ArrayList<ExplorerEntry>(entries);
				}
			} else {
				mError.code = Integer.MAX_VALUE;
				mError.message = "Service is not ready";
			}
		} catch (RemoteException e) {
			mError.code = Integer.MAX_VALUE;
			mError.message = e.getMessage();
		}
		if (mError.code != RemoteError.NO_ERROR) {
			throw new RemoteServiceException(mError);
		} else {
			return null;
		}
	}

	/**
	 * Follows the getParent flow: when connected, the URL from the service is returned directly.
	 */
	@Override
	public String getUrl() throws IOException {
		try {
			if (mEsWrapper.isConnected()) {
				return ((DropboxEntryService) mEsWrapper.getEntryService())
						.getUrl(this, mError);
			} else {
				mError.code = Integer.MAX_VALUE;
				mError.message = "Service is not ready";
			}
		} catch (RemoteException e) {
			mError.code = Integer.MAX_VALUE;
			mError.message = e.getMessage();
		}
		if (mError.code != RemoteError.NO_ERROR) {
			throw new RemoteServiceException(mError);
		} else {
			return null;
		}
	}

	/**
	 * The result comes back only through mError. The method returns normally only when the code is
	 * NO_ERROR after the attempt.
	 */
	@Override
	public void delete() throws IOException {
		try {
			if (mEsWrapper.isConnected()) {
				((DropboxEntryService) mEsWrapper.getEntryService()).delete(
						this, mError);
			} else {
				mError.code = Integer.MAX_VALUE;
				mError.message = "Service is not ready";
			}
		} catch (RemoteException e) {
			mError.code = Integer.MAX_VALUE;
			mError.message = e.getMessage();
		}
		if (mError.code != RemoteError.NO_ERROR) {
			throw new RemoteServiceException(mError);
		}
	}

	@Override
	public void renameTo(String newName) throws IOException {
		try {
			if (mEsWrapper.isConnected()) {
				((DropboxEntryService) mEsWrapper.getEntryService()).renameTo(
						this, newName, mError);
			} else {
				mError.code = Integer.MAX_VALUE;
				mError.message = "Service is not ready";
			}
		} catch (RemoteException e) {
			mError.code = Integer.MAX_VALUE;
			mError.message = e.getMessage();
		}
		if (mError.code != RemoteError.NO_ERROR) {
			throw new RemoteServiceException(mError);
		}
	}

	@Override
	public void createNewFile(String newFileName) throws IOException {
		try {
			if (mEsWrapper.isConnected()) {
				((DropboxEntryService) mEsWrapper.getEntryService())
						.createNewFile(this, newFileName, mError);
			} else {
				mError.code = Integer.MAX_VALUE;
				mError.message = "Service is not ready";
			}
		} catch (RemoteException e) {
			mError.code = Integer.MAX_VALUE;
			mError.message = e.getMessage();
		}
		if (mError.code != RemoteError.NO_ERROR) {
			throw new RemoteServiceException(mError);
		}
	}

	@Override
	public void createNewDirectory(String newFileName) throws IOException {
		try {
			if (mEsWrapper.isConnected()) {
				((DropboxEntryService) mEsWrapper.getEntryService())
						.createNewDirectory(this, newFileName, mError);
			} else {
				mError.code = Integer.MAX_VALUE;
				mError.message = "Service is not ready";
			}
		} catch (RemoteException e) {
			mError.code = Integer.MAX_VALUE;
			mError.message = e.getMessage();
		}
		if (mError.code != RemoteError.NO_ERROR) {
			throw new RemoteServiceException(mError);
		}
	}

	/**
	 * Bytes from a connected service are returned without checking mError, as in getParent.
	 */
	@Override
	public byte[] getThumbData() throws IOException {
		try {
			if (mEsWrapper.isConnected()) {
				return ((DropboxEntryService) mEsWrapper.getEntryService())
						.getThumbData(this, mError);
			} else {
				mError.code = Integer.MAX_VALUE;
				mError.message = "Service is not ready";
			}
		} catch (RemoteException e) {
			mError.code = Integer.MAX_VALUE;
			mError.message = e.getMessage();
		}
		if (mError.code != RemoteError.NO_ERROR) {
			throw new RemoteServiceException(mError);
		} else {
			return null;
		}
	}

	@Override
	public boolean thumbCreatable() {
		return mThumbable;
	}

	public String getDropboxPath() {
		return mDropboxPath;
	}

	/**
	 * Reads in the order writeToParcel writes: superclass fields, the flag as an int, then the
	 * path. Both sides must change together.
	 */
	protected DropboxEntry(Parcel source) {
		super(source);
		mThumbable = source.readInt() == 1;
		mDropboxPath = source.readString();
		mEsWrapper = EntryServiceWrapper.getInstance(mProtocolType);
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(mThumbable ? 1 : 0);
		dest.writeString(mDropboxPath);
	}
	/**
	 * Lets Android rebuild single DropboxEntry objects and typed arrays of them from parcels.
	 */
	public static final Parcelable.Creator<DropboxEntry> CREATOR = new Parcelable.Creator<DropboxEntry>() {

		@Override
		public DropboxEntry createFromParcel(Parcel source) {
			return new DropboxEntry(source);
		}

		@Override
		public DropboxEntry[] newArray(int size) {
			return new DropboxEntry[size];
		}
	};

}
