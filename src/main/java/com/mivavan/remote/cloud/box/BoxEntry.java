/*
 * Represents one Box item whose operations, apart from the stream getters, run in a separately
 * bound service. Each call reads the service from an EntryServiceWrapper and casts it to
 * BoxEntryService. It then passes the entry itself and the inherited mError object to the service.
 * The wrapper is obtained for the Box protocol type, and BoxFactory fills it when its connection
 * arrives. A missing connection or a failed binder call stores Integer.MAX_VALUE and a message in
 * mError before the shared error check. As a Parcelable, the entry writes its numeric id and
 * thumbnail URL after the fields the superclass writes.
 */
package com.mivavan.remote.cloud.box;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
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

public class BoxEntry extends CloudEntry {
	/**
	 * Numeric Box identifier; within this class it is assigned only from a parcel and is read back
	 * through getBoxId.
	 */
	protected long mBoxId;
	/**
	 * Thumbnail URL carried through parcels; it stays empty for entries made with the no-argument
	 * constructor.
	 */
	protected String mThumbUrl = "";

	/**
	 * Source of the bound service; it is not written to parcels, so the parcel constructor fetches
	 * it again.
	 */
	private EntryServiceWrapper mEsWrapper;

	public BoxEntry() {
		// The protocol type must be set before getInstance is called, because the wrapper is
		// looked up by that type.
		mProtocolType = ProtocolType.BOX;
		mEsWrapper = EntryServiceWrapper.getInstance(mProtocolType);
	}

	public BoxEntry(String path) throws IOException {
		this();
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
	 * When connected, whatever the service returns is handed back without looking at mError. The
	 * disconnected and RemoteException paths both record code Integer.MAX_VALUE and then fall
	 * through to the error check below.
	 */
	@Override
	public ExplorerEntry getParent() throws IOException {
		try {
			if (mEsWrapper.isConnected()) {
				return ((BoxEntryService) mEsWrapper.getEntryService())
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
	 * A non-null list from the service is copied into a new ArrayList and returned without looking
	 * at mError. Only a null list reaches the error check: null with code NO_ERROR returns null,
	 * and null with any other code throws RemoteServiceException carrying mError.
	 */
	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException {
		try {
			if (mEsWrapper.isConnected()) {
				List<BoxEntry> entries = ((BoxEntryService) mEsWrapper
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

	public long getBoxId() {
		return mBoxId;
	}

	/**
	 * Follows the getParent flow: when connected, the URL from the service is returned directly.
	 */
	@Override
	public String getUrl() throws IOException {
		try {
			if (mEsWrapper.isConnected()) {
				return ((BoxEntryService) mEsWrapper.getEntryService())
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
	 * The outcome is reported only through mError, which the service call receives. The method
	 * returns normally only when the code is NO_ERROR after the attempt.
	 */
	@Override
	public void delete() throws IOException {
		try {
			if (mEsWrapper.isConnected()) {
				((BoxEntryService) mEsWrapper.getEntryService()).delete(this,
						mError);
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
				((BoxEntryService) mEsWrapper.getEntryService()).renameTo(this,
						newName, mError);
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
				((BoxEntryService) mEsWrapper.getEntryService())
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
				((BoxEntryService) mEsWrapper.getEntryService())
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

	@Override
	public boolean thumbCreatable() {
		return getType() == FileType.IMAGE;
	}

	/**
	 * As in getParent, bytes from a connected service are returned without checking mError.
	 */
	@Override
	public byte[] getThumbData() throws IOException {
		try {
			if (mEsWrapper.isConnected()) {
				return ((BoxEntryService) mEsWrapper.getEntryService())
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

	/**
	 * Reads in the order writeToParcel writes: superclass fields, then the long id, then the URL.
	 * Changing one side without the other misaligns every read after it.
	 */
	protected BoxEntry(Parcel source) {
		super(source);
		mBoxId = source.readLong();
		mThumbUrl = source.readString();
		mEsWrapper = EntryServiceWrapper.getInstance(mProtocolType);
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(mBoxId);
		dest.writeString(mThumbUrl);
	}

	/**
	 * Lets Android rebuild single BoxEntry objects and typed arrays of them from parcels.
	 */
	public static final Parcelable.Creator<BoxEntry> CREATOR = new Parcelable.Creator<BoxEntry>() {

		@Override
		public BoxEntry createFromParcel(Parcel source) {
			return new BoxEntry(source);
		}

		@Override
		public BoxEntry[] newArray(int size) {
			return new BoxEntry[size];
		}
	};

}
