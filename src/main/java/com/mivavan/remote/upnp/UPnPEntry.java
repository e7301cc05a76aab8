/*
 * A read-only UPnP media entry that forwards browsing requests to the remote entry service held by
 * EntryServiceWrapper, and opens files by streaming their URL or handing it to another app.
 * Metadata lives in fields that the Parcel constructor reads and writeToParcel writes in the same
 * order, so the two must change together. Remote calls record failures in mError and throw
 * RemoteServiceException when its code is not NO_ERROR. Delete, rename, create and output-stream
 * methods do nothing or return null.
 */
package com.mivavan.remote.upnp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.ExplorerEntryImpl;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.fs.IconMap;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.explorercore.util.NameValuePair;
import com.mivavan.explorercore.util.PropertiesProvider;
import com.mivavan.remote.EntryServiceWrapper;
import com.mivavan.remote.R;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class UPnPEntry extends ExplorerEntryImpl implements Parcelable {
    public static final String SERVICE_NOT_READY = "Service is not ready";
    /**
     * The bracketed texts are what the getters return until metadata is set; mStreamingURL,
     * mDuration, both album-art URIs and mModifiedTime start as null.
     */
    protected String mDeviceId = "", mContainerId = "", mId = "0",
            mName = "[Unknown]", mCreator = "[Unknown Author]",
            mArtist = "[Unknown Artist]", mAuthor = "[Unknown Author]",
            mAlbum = "[Unknown Album]", mActor = "[Unknown Actor]",
            mGenre = "[Unknown Genre]", mStreamingURL, mDuration, mAlbumArtURI, mAlbumArtURITN,
            mModifiedTime, mParent = "", mPath = "", mMineType = "";
    protected FileType mBasicType, mFileType;
    protected DIDLType mDIDLType;
    protected long mSize;
    /**
     * These are static, so the paging offset and the child cap are shared by every entry, not kept
     * per entry.
     */
    protected static int mStartResult = 0;
    protected static long mMaxChilds = 200;
    /**
     * Error slot passed to the remote service and also filled locally on failure; callers check
     * its code after each call.
     */
    protected RemoteError mError;
    private EntryServiceWrapper mEsWrapper;
    protected ProtocolType mProtocolType = ProtocolType.UPNP;
    protected String mFormatPath = "/%s&name:%s&size:%s&id:%s&minetype:%s&container:%s&parent:%s&url:%s";

    public UPnPEntry() {
        mEsWrapper = EntryServiceWrapper.getInstance(mProtocolType);
        mError = new RemoteError();
    }

    /**
     * The path argument is ignored, so the entry starts with all defaults.
     */
    public UPnPEntry(String path) {
        this();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and moving one on either side
     * misaligns every later field. Artist, author, actor, duration and album art are not carried,
     * so they come back as their defaults. The DIDL type returns through parse on its lowercase
     * name.
     */
    public UPnPEntry(Parcel in) {
        mError = new RemoteError();
        mId = in.readString();
        mDeviceId = in.readString();
        mContainerId = in.readString();
        mName = in.readString();
        mCreator = in.readString();
        mAlbum = in.readString();
        mGenre = in.readString();
        mStreamingURL = in.readString();
        mPath = in.readString();
        mParent = in.readString();
        mModifiedTime = in.readString();
        mBasicType = FileType.valueOf(in.readString());
        mFileType = FileType.valueOf(in.readString());
        mDIDLType = DIDLType.parse(in.readString());
        mSize = in.readLong();
        // Because mStartResult is static, unparceling one entry changes the offset seen by all
        // entries.
        mStartResult = in.readInt();
        mEsWrapper = EntryServiceWrapper.getInstance(mProtocolType);
    }

    public String getDeviceID() {
        return mDeviceId;
    }

    public String getContainerID() {
        return mContainerId;
    }

    public String getID() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    public String getCreator() {
        return mCreator;
    }

    public String getGenre() {
        return mGenre;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getActor() {
        return mActor;
    }

    public String getDuration() {
        return mDuration;
    }

    public String getAlbumArtURI() {
        return mAlbumArtURI;
    }

    public String getAlbumArtURITN() {
        return mAlbumArtURITN;
    }

    public String getStreamingURL() {
        return mStreamingURL;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    public int getStartResults() {
        return mStartResult;
    }

    public long getMaxResults() {
        return mMaxChilds;
    }

    @Override
    public String getLastModifiedTime() {
        return mModifiedTime;
    }

    @Override
    public FileType getType() {
        return mFileType;
    }

    public DIDLType getDIDLType() {
        return mDIDLType;
    }

    @Override
    public String getParentPath() {
        return mParent;
    }

    public String getParentName() {
        return "";
    }

    @Override
    public String getDisplayName() {
        return getName();
    }


    @Override
    public String getDisplayPath() {
        // The parent display ends with '/': "mivavan://windowsmediashared/A/" and the name "b.mp3"
        // give "mivavan://windowsmediashared/A/b.mp3".
        return Utils.parentDisplay(getPath()) + getName();
    }

    @Override
    public String getNameWithoutExtension() {
        return getName();
    }

    @Override
    public String getMIMEStr() {
        // The MIME type is derived from the streaming URL once and cached in mMineType. With no
        // URL it stays "".
        if (TextUtils.isEmpty(mMineType) && !TextUtils.isEmpty(getStreamingURL()))
            mMineType = MiscUtils.getMimeType(getStreamingURL());
        return mMineType;
    }

    @Override
    public ExplorerEntry getParent() throws IOException {
        try {
            if (mEsWrapper.isConnected()) {
                return ((UPnPEntryService) mEsWrapper.getEntryService()).getParent(this, mError);
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = SERVICE_NOT_READY;
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }
        if (mError.code != RemoteError.NO_ERROR)
            throw new RemoteServiceException(mError, getPath());

        return null;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public ExplorerEntry getSrcLink() {
        return null;
    }

    @Override
    public String getPermission() {
        // For example, a directory gives "dr-" and a file "-r-", because canRead is always true
        // and canWrite always false.
        return (mBasicType == FileType.DIRECTORY ? "d" : "-") +
                (canRead() ? "r" : "-") +
                (canWrite() ? "w" : "-");
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds() throws IOException {
        ArrayList<ExplorerEntry> listEntries = new ArrayList<ExplorerEntry>();
        try {
            if (mEsWrapper.isConnected()) {
                List<UPnPEntry> childs = ((UPnPEntryService) mEsWrapper.getEntryService()).getChilds(this, mError);
                for (UPnPEntry upnpEntry : childs) {
                    if (upnpEntry != null) {
                        listEntries.add(upnpEntry);
                    }
                }
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = SERVICE_NOT_READY;
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }

        if (mError.code != RemoteError.NO_ERROR)
            throw new RemoteServiceException(mError, getPath());
        return listEntries;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        InputStream inputStream = null;
        if (isFile()) {
            if (!TextUtils.isEmpty(getStreamingURL())) {
                URL url = new URL(getStreamingURL());
                final URLConnection conn = url.openConnection();
                inputStream = conn.getInputStream();
            }
        }
        return inputStream;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return null;
    }

    @Override
    public void delete() throws IOException {

    }

    @Override
    public void renameTo(String newName) throws IOException {

    }

    @Override
    public void createNewFile(String newFileName) throws IOException {

    }

    @Override
    public void createNewDirectory(String newFileName) throws IOException {

    }

    @Override
    public int getIconResId() {
        if (isDirectory()) {
            // The ID "0" marks the top-level shared directory, which gets its own icon.
            return getID().equals("0") ? IconMap.getInstance().getIcon("vnd.android.cursor.dir/vnd.mivavan.directory.shared")
                    : IconMap.getInstance().getIcon("vnd.android.cursor.dir/vnd.mivavan.directory");
        }
        return super.getIconResId();
    }


    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public boolean isFile() {
        return (mBasicType == FileType.FILE);
    }

    @Override
    public boolean isDirectory() {
        return (mBasicType == FileType.DIRECTORY);
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public void send(Context context) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean thumbCreatable() {
        return false;
    }

    @Override
    public boolean shouldShowLoading() {
        return true;
    }

    @Override
    public ActionSet getActions(Context context) {
        // Directories get refresh, download and properties. isLink always returns false here, so
        // the else-if branch gives every other entry open-with, download and properties.
        ActionSet set = new ActionSet();
        if (isDirectory()) {
            set.add(R.string.refresh, R.drawable.ico_refresh, R.id.action_refresh);
            set.add(R.string.download_directory, R.drawable.ico_download, R.id.action_download);
            set.add(R.string.properties, R.drawable.ico_properties, R.id.action_properties);
        } else if (!isLink()) {
            set.add(R.string.open_with, R.drawable.ico_open_as, R.id.action_open_with);
            set.add(R.string.download, R.drawable.ico_download, R.id.action_download);
            set.add(R.string.properties, R.drawable.ico_properties, R.id.action_properties);
        }
        return set;
    }

    @Override
    public void excute(Context context) throws IOException {
        // an error left by an earlier call is not this one's
        mError.code = RemoteError.NO_ERROR;
        String streamScheme = getStreamingURL();
        // The MIME type is guessed from the URL each time rather than from the cached mMineType.
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the viewer. Any failure, such
        // as no app handling the type, is recorded and rethrown as RemoteServiceException.
        String mime = MiscUtils.getMimeType(streamScheme);
        try {
            if (!TextUtils.isEmpty(streamScheme)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(streamScheme), mime);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }

        if (mError.code != RemoteError.NO_ERROR)
            throw new RemoteServiceException(mError, getPath());
    }

    @Override
    public void excute(Context context, String mime) throws IOException {
        mError.code = RemoteError.NO_ERROR;
        String streamScheme = getStreamingURL();
        try {
            if (!TextUtils.isEmpty(streamScheme)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(streamScheme), mime);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }

        if (mError.code != RemoteError.NO_ERROR)
            throw new RemoteServiceException(mError, getPath());
    }

    /**
     * The view type argument is ignored.
     */
    public void excute(Context context, String mime, RemoteEntry.REMOTEVIEWTYPE otherURL) throws IOException {
        excute(context, mime);
    }

    public byte[] getThumbData() throws IOException {
        return null;
    }

    @Override
    public PropertiesProvider getPropertiesProvider(Context context) {
        ArrayList<NameValuePair.StringNameValuePair> properties = new ArrayList<NameValuePair.StringNameValuePair>();

        // The root entry, whose path equals the ROOT scheme, shows a fixed name and location
        // instead of its own.
        if (getPath().equals(DIDLType.ROOT.getScheme())) {
            properties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.file_name), "Windows media shared"));
            properties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.location), "mivavan://windowsmediashared"));
        } else {
            properties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.file_name), getName()));
            properties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.location), Utils.parentDisplay(getPath())));
        }
        // File-only rows appear only when they have values; a size of 0 is treated as unknown and
        // skipped.
        if (isFile()) {
            if (getSize() != 0)
                properties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.size), Formatter.formatFileSize(context, getSize())));
            if (!TextUtils.isEmpty(getExtension()))
                properties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.extension), getExtension()));
            if (!TextUtils.isEmpty(getDuration()))
                properties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.duration), getDuration()));
            if (!TextUtils.isEmpty(getLastModifiedTime()))
                properties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.last_modified_time), getLastModifiedTime()));
        }

        // The creator defaults to "[Unknown Author]", so this row shows unless the creator was set
        // to empty or null.
        if (!TextUtils.isEmpty(getCreator()))
            properties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.creator), getCreator()));

        properties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.permission), getPermission()));

        return new PropertiesProvider.SimplePropertiesProvider(properties);
    }

    @Override
    public ProtocolType getProtocolType() {
        return mProtocolType;
    }

    @Override
    public boolean isStable() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Null strings are written as "", so a missing URL or time comes back as "" rather than
        // null. The three enum fields are written with toString and no null check, so they must be
        // set before parceling.
        String str = getID();
        if (str == null)
            str = "";
        out.writeString(str);
        str = getDeviceID();
        if (str == null)
            str = "";
        out.writeString(str);
        str = getContainerID();
        if (str == null)
            str = "";
        out.writeString(str);
        str = getName();
        if (str == null)
            str = "";
        out.writeString(str);
        str = getCreator();
        if (str == null)
            str = "";
        out.writeString(str);
        str = getAlbum();
        if (str == null)
            str = "";
        out.writeString(str);
        str = getGenre();
        if (str == null)
            str = "";
        out.writeString(str);
        str = getStreamingURL();
        if (str == null)
            str = "";
        out.writeString(str);
        str = getPath();
        if (str == null)
            str = "";
        out.writeString(str);
        str = getParentPath();
        if (str == null)
            str = "";
        out.writeString(str);
        str = getLastModifiedTime();
        if (str == null)
            str = "";
        out.writeString(str);
        out.writeString(mBasicType.toString());
        out.writeString(mFileType.toString());
        out.writeString(mDIDLType.toString());
        out.writeLong(getSize());
        out.writeInt(getStartResults());

    }

    /**
     * Android uses this to rebuild entries from a Parcel; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<UPnPEntry> CREATOR = new Creator<UPnPEntry>() {
        @Override
        public UPnPEntry createFromParcel(Parcel source) {
            return new UPnPEntry(source);
        }

        @Override
        public UPnPEntry[] newArray(int size) {
            return new UPnPEntry[size];
        }
    };
}
