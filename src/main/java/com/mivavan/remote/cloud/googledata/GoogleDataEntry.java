/*
 * Represents a remote item reached through a bound entry service. Each remote operation checks
 * whether the EntryServiceWrapper for its protocol is connected, casts its service to
 * GoogleDataService, and passes this entry along with the mError holder. A missing connection or a
 * RemoteException is recorded in mError with code Integer.MAX_VALUE and then thrown as
 * RemoteServiceException. The entry crosses processes as a Parcelable, writing the base fields,
 * then the thumbnail flag and the scheme-free path.
 */
package com.mivavan.remote.cloud.googledata;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.MiscUtils;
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

public class GoogleDataEntry extends CloudEntry
{
	/**
	 * Returned by thumbCreatable; only a parcel sets it, so an entry built from a path reports
	 * false.
	 */
	protected boolean mThumbable = false;
	/**
	 * Shared connection holder looked up by protocol type; every remote call goes through it, so
	 * each constructor sets it.
	 */
	protected EntryServiceWrapper mEsWrapper;
	/**
	 * Path without the scheme prefix; getDisplayPath puts the scheme back in front.
	 */
	protected String mGoogleDataPath;

	public GoogleDataEntry(String path) throws IOException
	{
		// The display path is the path's own, without credentials.
		this();
		mPath = path;
		// Drops as many leading characters as the scheme string has, so the display path must
		// start with that scheme; a display path shorter than the scheme makes substring throw.
		mGoogleDataPath = MiscUtils.getDisplayPath(path).substring(ProtocolType.GOOGLEDATA.getScheme().length());
	}

	/**
	 * The path constructor calls this first, so the protocol type and wrapper are set before the
	 * path is stored.
	 */
	public GoogleDataEntry()
	{
		mProtocolType = ProtocolType.GOOGLEDATA;
		mEsWrapper=EntryServiceWrapper.getInstance(mProtocolType);
	}

	@Override
	public String getDisplayPath()
	{
		return ProtocolType.GOOGLEDATA.getScheme() + mGoogleDataPath;
	}

	@Override
	public String getUrl() throws IOException
	{
		try
		{
			if(mEsWrapper.isConnected()){
				return ((GoogleDataService)mEsWrapper.getEntryService()).getUrl(this, mError);
			}else{
				// Integer.MAX_VALUE is the code used for each failure raised on this side, so that
				// the check below throws.
				mError.code=Integer.MAX_VALUE;
				mError.message="Service is not ready";
			}
		} catch (RemoteException e)
		{
			mError.code=Integer.MAX_VALUE;
			mError.message=e.getMessage();
		}
		// Reached only when the call above did not return, that is when the service was not
		// connected or threw RemoteException.
		if (mError.code != RemoteError.NO_ERROR)
		{
			throw new RemoteServiceException(mError);
		}
		return null;
	}

	@Override
	public ExplorerEntry getParent() throws IOException
	{
		try
		{
			if(mEsWrapper.isConnected()){
				return ((GoogleDataService)mEsWrapper.getEntryService()).getParent(this, mError);
			}else{
				mError.code=Integer.MAX_VALUE;
				mError.message="Service is not ready";
			}
		} catch (RemoteException e)
		{
			mError.code=Integer.MAX_VALUE;
			mError.message=e.getMessage();
		}
		if (mError.code != RemoteError.NO_ERROR)
		{
			throw new RemoteServiceException(mError);
		}
		return null;
	}

	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException
	{
		try
		{
			if(mEsWrapper.isConnected()){
				// The service returns a List of GoogleDataEntry; copying it into a new ArrayList
				// widens it to ExplorerEntry. A null list falls through to the error check, and
				// null is returned if no error was set.
				List<GoogleDataEntry> list=((GoogleDataService)mEsWrapper.getEntryService()).getChilds(this, mError);
				if (list!=null) return new ArrayList<ExplorerEntry>(list);
			}else{
				mError.code=Integer.MAX_VALUE;
				mError.message="Service is not ready";
			}
		} catch (RemoteException e)
		{
			mError.code=Integer.MAX_VALUE;
			mError.message=e.getMessage();
		}
		if (mError.code != RemoteError.NO_ERROR)
		{
			throw new RemoteServiceException(mError);
		}
		return null;
	}

	@Override
	public InputStream getInputStream() throws IOException
	{
		return null;
	}

	@Override
	public OutputStream getOutputStream() throws IOException
	{
		return null;
	}

	@Override
	public void delete() throws IOException
	{
		try
		{
			// Unlike the getters, the write operations always reach the error check, so an error
			// the service puts in mError surfaces as an exception.
			if(mEsWrapper.isConnected()){
				((GoogleDataService)mEsWrapper.getEntryService()).delete(this, mError);
			}else{
				mError.code=Integer.MAX_VALUE;
				mError.message="Service is not ready";
			}
		} catch (RemoteException e)
		{
			mError.code=Integer.MAX_VALUE;
			mError.message=e.getMessage();
		}

		if (mError.code != RemoteError.NO_ERROR)
		{
			throw new RemoteServiceException(mError);
		}
	}

	@Override
	public void renameTo(String newName) throws IOException
	{
		try
		{
			if(mEsWrapper.isConnected()){
				((GoogleDataService)mEsWrapper.getEntryService()).renameTo(this, newName, mError);
			}else{
				mError.code=Integer.MAX_VALUE;
				mError.message="Service is not ready";
			}
		} catch (RemoteException e)
		{
			mError.code=Integer.MAX_VALUE;
			mError.message=e.getMessage();
		}

		if (mError.code != RemoteError.NO_ERROR)
		{
			throw new RemoteServiceException(mError);
		}
	}

	@Override
	public void createNewFile(String newFileName) throws IOException
	{
		try
		{
			if(mEsWrapper.isConnected()){
				((GoogleDataService)mEsWrapper.getEntryService()).createNewFile(this, newFileName, mError);
			}else{
				mError.code=Integer.MAX_VALUE;
				mError.message="Service is not ready";
			}
		} catch (RemoteException e)
		{
			mError.code=Integer.MAX_VALUE;
			mError.message=e.getMessage();
		}

		if (mError.code != RemoteError.NO_ERROR)
		{
			throw new RemoteServiceException(mError);
		}
	}

	@Override
	public void createNewDirectory(String newFileName) throws IOException
	{
		try
		{
			if(mEsWrapper.isConnected()){
				((GoogleDataService)mEsWrapper.getEntryService()).createNewDirectory(this, newFileName, mError);
			}else{
				mError.code=Integer.MAX_VALUE;
				mError.message="Service is not ready";
			}
		} catch (RemoteException e)
		{
			mError.code=Integer.MAX_VALUE;
			mError.message=e.getMessage();
		}

		if (mError.code != RemoteError.NO_ERROR)
		{
			throw new RemoteServiceException(mError);
		}
	}

	@Override
	public byte[] getThumbData() throws IOException
	{
		try
		{
			if(mEsWrapper.isConnected()){
				return ((GoogleDataService)mEsWrapper.getEntryService()).getThumbData(this, mError);
			}else{
				mError.code = Integer.MAX_VALUE;
				mError.message="Service is not ready";
			}
		} catch (RemoteException e)
		{
			mError.code = Integer.MAX_VALUE;
			mError.message = e.getMessage();
		}

		if (mError.code != RemoteError.NO_ERROR)
		{
			throw new RemoteServiceException(mError);
		}
		return null;
	}

	@Override
	public boolean thumbCreatable()
	{
		return mThumbable;
	}

	public String getGoogleDataPath()
	{
		return mGoogleDataPath;
	}

	@Override
	public boolean isPhysicallyExist() {
		return false;
	}

	@Override
	public void excute(Context context, String mimeType) throws IOException {
		// getUrl may throw RemoteServiceException; a null or empty URL makes this method do
		// nothing.
		String url=getUrl();
		if(!TextUtils.isEmpty(url)){
			Intent intent=new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), mimeType);
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the given context is not an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		
	}
	/**
	 * Reads the fields in the order writeToParcel writes them: base fields, the thumbnail flag as
	 * 1 or 0, then the path.
	 */
	protected GoogleDataEntry(Parcel in)
    {
        super(in);
        mThumbable = in.readInt() == 1;
        mGoogleDataPath = in.readString();
		// The wrapper is not written to the parcel, so it is looked up again from mProtocolType
		// once the base fields are read.
		mEsWrapper=EntryServiceWrapper.getInstance(mProtocolType);
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);
        out.writeInt(mThumbable ? 1 : 0);
        out.writeString(mGoogleDataPath);
    }

    public static final Parcelable.Creator<GoogleDataEntry> CREATOR
            = new Parcelable.Creator<GoogleDataEntry>() {
        public GoogleDataEntry createFromParcel(Parcel in) {
            return new GoogleDataEntry(in);
        }

        public GoogleDataEntry[] newArray(int size) {
            return new GoogleDataEntry[size];
        }
    };

}
