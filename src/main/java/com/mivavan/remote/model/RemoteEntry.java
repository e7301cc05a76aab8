/*
 * Represents one file or directory reached through a remote protocol, and carries its metadata
 * between processes as a Parcelable. Metadata is filled either from a Parcel or, with only path
 * and protocol, from a path string; name, parent and detailed type are derived from the path
 * rather than sent. Listing, parent lookup, delete, rename and create are forwarded to an
 * EntryService obtained from the EntryServiceWrapper for the entry's protocol. Each of those calls
 * reports its outcome through the shared mError object, and failures become
 * RemoteServiceException. Streams, sending and execution are not supported here and throw.
 */
package com.mivavan.remote.model;

import android.content.Context;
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
import com.mivavan.explorercore.util.NameValuePair.StringNameValuePair;
import com.mivavan.explorercore.util.PropertiesProvider;
import com.mivavan.remote.EntryService;
import com.mivavan.remote.EntryServiceWrapper;
import com.mivavan.remote.EntryStream;
import com.mivavan.remote.R;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class RemoteEntry extends ExplorerEntryImpl implements Parcelable {

    /**
     * Delegates to the Parcel constructor, so the order in which that constructor reads fields
     * must mirror writeToParcel exactly.
     */
    public static final Parcelable.Creator<RemoteEntry> CREATOR = new Parcelable.Creator<RemoteEntry>() {
        public RemoteEntry createFromParcel(Parcel in) {
            return new RemoteEntry(in);
        }

        public RemoteEntry[] newArray(int size) {
            return new RemoteEntry[size];
        }
    };

    /**
     * Name and parent start empty and are only filled by the Parcel constructor from mPath, so an
     * entry built from a path string keeps them empty and getParent then returns null.
     */
    protected String mName = "";
    protected String mParent = "";
    /**
     * mBasicType drives isFile and isDirectory and is written to the parcel; mFileType is the
     * detailed type returned by getType, recomputed after unparceling rather than written.
     */
    protected FileType mBasicType = FileType.INDEFINITY;
    protected FileType mFileType = FileType.INDEFINITY;
    protected long mSize = 0;
    protected String mPermission = "";
    protected String mModifiedTime = "";
    protected boolean mIsHidden = false;
    protected String mPath = "";
    protected ProtocolType mProtocolType = ProtocolType.OTHER;
    protected String mStreamingURL = null;

    protected boolean mCanWrite = false;
    protected boolean mCanRead = true;
    protected boolean mPhysicallyExist = false;

    /**
     * Numeric modification time returned by getLastModifiedTimeL, -1 until set; it is kept apart
     * from the text form in mModifiedTime and is the last value in the parcel.
     */
    protected long mMDatetime = -1;

    /**
     * One RemoteError reused by every remote operation: the service writes its result code into
     * it, TRUE (0) meaning success, while Integer.MAX_VALUE is set locally for a disconnected
     * service or a RemoteException.
     */
    protected RemoteError mError = new RemoteError();

    public RemoteEntry() {
        super();
    }

    /**
     * Reads in the order writeToParcel writes: basic type name, size, permission, modified text,
     * path, protocol int, four flags, three error values, then the numeric time. FileType.valueOf
     * throws if the string is not an enum constant name.
     */
    protected RemoteEntry(Parcel in) {
        mBasicType = FileType.valueOf(in.readString());
        mSize = in.readLong();
        mPermission = in.readString();
        mModifiedTime = in.readString();
        mPath = in.readString();
        mProtocolType = ProtocolType.getType(in.readInt());

        // The array length must match the four booleans written, in the order hidden, readable,
        // writable, exists.
        boolean[] arr = new boolean[4];
        in.readBooleanArray(arr);
        mIsHidden = arr[0];
        mCanRead = arr[1];
        mCanWrite = arr[2];
        mPhysicallyExist = arr[3];

        // The wrapper is looked up from the protocol just read, so operations on an unparceled
        // entry reach that protocol's service.
        mEsWrapper = EntryServiceWrapper.getInstance(mProtocolType);

        // Name, parent and detailed type are not in the parcel and are derived from the path; if a
        // call throws MalformedURLException, the assignments after it are skipped and those fields
        // keep their defaults (empty strings, INDEFINITY).
        try {
            mName = MiscUtils.getFilename(mPath);
            mParent = MiscUtils.getParentPath(mPath);
            mFileType = FileType.getType(this);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // skip the legacy error block
        @SuppressWarnings("unused")
        int code = in.readInt();
        @SuppressWarnings("unused")
        String message = in.readString();
        @SuppressWarnings("unused")
        int stacktracecount = in.readInt();
        // The three discarded values must still be read so that the parcel position lines up with
        // this final long.
        mMDatetime = in.readLong();
    }

    /**
     * Only path, protocol and wrapper are set: the protocol is inferred from the path, while name,
     * parent, size and types keep their defaults, so isFile and isDirectory both return false and
     * getParent returns null.
     */
    public RemoteEntry(String path) {
        mPath = path;
        mProtocolType = ProtocolType.createProtocol(path);
        mEsWrapper = EntryServiceWrapper.getInstance(mProtocolType);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Null strings are written as "" so the reader always receives non-null values; because
        // the strings come through getters, an override of getPath or getLastModifiedTime changes
        // what is written.
        out.writeString(mBasicType.name());
        out.writeLong(getSize());

        String s = null;
        out.writeString((s = getPermission()) == null ? "" : s);
        out.writeString((s = getLastModifiedTime()) == null ? "" : s);
        out.writeString((s = getPath()) == null ? "" : s);
        out.writeInt(mProtocolType.getType());
        out.writeBooleanArray(new boolean[]{isHidden(), canRead(), canWrite(),
                isPhysicallyExist()});

        // error
        out.writeInt(1);
        // Fixed values fill the three error slots: code 1 (equal to FALSE), this message and
        // Integer.MAX_VALUE as the count. The reading constructor discards all three, and the
        // entry's own mError is never written.
        out.writeString("MivaVan Explorer application is incompatible. Please update to lastest version from Market.");
        out.writeInt(Integer.MAX_VALUE);
        out.writeLong(mMDatetime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private EntryServiceWrapper mEsWrapper;

    /**
     * Creates the wrapper for the current protocol only when none is set; the remote operations
     * below read mEsWrapper directly instead of going through this getter.
     */
    public EntryServiceWrapper getEntryServiceWrapper() {
        if (mEsWrapper == null) {
            mEsWrapper = EntryServiceWrapper.getInstance(getProtocolType());
        }
        return mEsWrapper;
    }

    /**
     * Replaces the wrapper used by every remote operation; setProtocolType does not touch it, so a
     * protocol change after construction keeps the old wrapper unless it is replaced here.
     */
    public void setEntryServiceWrapper(EntryServiceWrapper entryServiceWrapper) {
        mEsWrapper = entryServiceWrapper;
    }

    /**
     * Takes the name from the display form of the path, unlike getName, which uses mName with any
     * query suffix removed.
     */
    @Override
    public String getDisplayName() {
        String path = getDisplayPath();
        return MiscUtils.getFilename(path);
    }

    public final String getDisplayPath() {
        String path = getPath();
        return MiscUtils.getDisplayPath(path);
    }

    public final void setProtocolType(ProtocolType protocolType) {
        mProtocolType = protocolType;
    }

    public final ProtocolType getProtocolType() {
        return mProtocolType;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public ExplorerEntry getSrcLink() {
        return null;
    }

    // ================================
    /**
     * Returns the name of the file or directory denoted by this remote entry.
     */
    public String getName() {
        // Cuts at the first '?', e.g. "a.mp3?token=1" gives "a.mp3"; a name without '?' or one
        // starting with it (index 0) is returned unchanged.
        int indexlast = mName.indexOf('?');
        return indexlast > 0 ? mName.substring(0, indexlast) : mName;
    }

    /**
     * return longtime for last modified
     */
    public long getLastModifiedTimeL() {
        return mMDatetime;
    }

    /**
     * return the last modified time as text
     */
    public String getLastModifiedTime() {
        return mModifiedTime;
    }

    public int getIconResId() {
        // An SMB entry named exactly print$ gets the printer icon from IconMap; every other entry
        // uses the inherited choice.
        if (getProtocolType() == ProtocolType.SMB && "print$".equals(getName())) {
            return IconMap.getInstance().getIcon("vnd.android.cursor.dir/vnd.mivavan.smb.printer");
        } else
            return super.getIconResId();
    }

    public final FileType getType() {
        return mFileType;
    }

    /**
     * check whether this remote entry is a file
     */
    public final boolean isFile() {
        return mBasicType == FileType.FILE;
    }

    /**
     * check whether the dir of this remote entry
     */
    public final boolean isDirectory() {
        return mBasicType == FileType.DIRECTORY;
    }

    public final boolean isHidden() {
        return mIsHidden;
    }

    /**
     * get the size of file in byte
     */
    public final long getSize() {
        return mSize;
    }

    public final String getPermission() {
        return mPermission;
    }

    public final String getParentPath() {
        return mParent;
    }

    /**
     * Always throws; being final, no subclass can enable sending.
     */
    @Override
    public final void send(Context context) {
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

    /**
     * Directories get refresh, create, rename and properties, plus playlist and play actions when
     * the MUSIC_ABLE bit is set in getExtraMetaInfo. Non-link files get actions chosen by detailed
     * type, and links get an empty set.
     */
    @Override
    public ActionSet getActions(Context context) {
        ActionSet actionSet = new ActionSet();
        if (isDirectory()) {
            actionSet.add(R.string.refresh, R.drawable.ico_refresh, R.id.action_refresh);
            actionSet.add(R.string.create_new, R.drawable.ico_create_new, R.id.action_create_directory);
            actionSet.add(R.string.rename, R.drawable.ico_rename, R.id.action_rename);
            actionSet.add(R.string.properties, R.drawable.ico_properties, R.id.action_properties);

            int metaInfo = getExtraMetaInfo();
            if ((metaInfo & MUSIC_ABLE) != 0) {

                actionSet.add(R.string.add_to_playlist, R.drawable.ico_play, R.id.action_add_to_playlist, 0);
                actionSet.add(R.string.play_music, R.drawable.ico_play, R.id.action_play_music, 0);
            }
            return actionSet;
        } else if (!isLink()) {
            FileType fileType = getType();
            // SOUND has no break, so a sound file gets add-to-playlist followed by the VIDEO
            // actions (open as, rename, properties); every other type gets open-as-cache in place
            // of open-as.
            switch (fileType) {
                case SOUND:
                    actionSet.add(R.string.add_to_playlist, R.drawable.ico_play, R.id.action_add_to_playlist);
                case VIDEO:
                    actionSet.add(R.string.open_as, R.drawable.ico_open_as, R.id.action_open_remote_as);
                    actionSet.add(R.string.rename, R.drawable.ico_rename, R.id.action_rename);
                    actionSet.add(R.string.properties, R.drawable.ico_properties, R.id.action_properties);
                    break;

                default:
                    actionSet.add(R.string.open_as_cache, R.drawable.ico_open_as, R.id.action_open_remote_as_cache);
                    actionSet.add(R.string.rename, R.drawable.ico_rename, R.id.action_rename);
                    actionSet.add(R.string.properties, R.drawable.ico_properties, R.id.action_properties);
                    break;
            }
        }
        return actionSet;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * check whether this remote entry can read
     */
    public final boolean canRead() {
        return mCanRead;
    }

    /**
     * check whether this remote entry can write
     */
    public final boolean canWrite() {
        return mCanWrite;
    }

    /**
     * Message of the RuntimeException thrown by getInputStream and getOutputStream.
     */
    public static final String EXCEPTION_MESSAGE = "Concrete remote entry should overwrite this method";

    @Override
    public void excute(Context context, String mimeType) throws IOException {
        throw new UnsupportedOperationException(
                "Should be implemented in per protocol entry");
    }

    public static final String ERR_CURRENT_NOT_DIRECTORY = "Current file is not directory";

    private static final String SERVICE_NOT_READY_NOW = "Service is not ready";
    public static final String SERVICE_NOT_READY = SERVICE_NOT_READY_NOW;

    /**
     * Codes compared with mError.code: only TRUE (0) is success, so FALSE, Integer.MAX_VALUE and
     * any other value count as failure.
     */
    public static final int TRUE = 0;
    public static final int FALSE = 1;

    /**
     * Returns null without contacting the service when mParent is empty. A disconnected service or
     * a RemoteException fills mError and also yields null; only a non-TRUE code reported by the
     * service throws RemoteServiceException.
     */
    @Override
    public ExplorerEntry getParent() throws IOException {
        if (TextUtils.isEmpty(mParent))
            return null;
        try {
            if (mEsWrapper.isConnected()) {
                ExplorerEntry entry = ((EntryService) mEsWrapper.getEntryService()).getParent(this, mError);
                if (mError.code != TRUE)
                    throw new RemoteServiceException(mError, getPath());
                return entry;
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = SERVICE_NOT_READY_NOW;
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }
        return null;
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds() throws IOException {
        try {
            if (mEsWrapper.isConnected()) {
                EntryStream stream = ((EntryService) mEsWrapper.getEntryService()).getEntryStream(mError);
                if (mError.code != TRUE)
                    throw new RemoteServiceException(mError, getPath());
                stream.open(this, mError);
                if (mError.code != TRUE)
                    throw new RemoteServiceException(mError, getPath());
                ArrayList<ExplorerEntry> childs = new ArrayList<ExplorerEntry>();
                List<RemoteEntry> temps;
                // Reading stops after a null page or one shorter than pageSize: 450 children come
                // back as 200, 200 and 50, while exactly 400 needs a third read returning fewer
                // than 200 or null.
                int pageSize = 200;
                do {
                    temps = stream.read(pageSize, mError);
                    if (mError.code != TRUE) {
                        stream.close(new RemoteError());
                        throw new RemoteServiceException(mError, getPath());
                    }
                    if (temps != null)
                        childs.addAll(temps);
                    // short pause between pages
                    try {
                        Thread.sleep(25);
                    } catch (Exception e) {
                    }
                } while (temps != null && temps.size() >= pageSize);
                // A stream that failed to open holds nothing to close; a failed read closes it with
                // an error of its own, so that the read's error stays reported.
                stream.close(mError);
                return childs;
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = SERVICE_NOT_READY_NOW;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }
        if (mError.code != TRUE)
            throw new RemoteServiceException(mError, getPath());
        return null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Throws RuntimeException rather than IOException, so callers that catch only IOException
        // do not catch it.
        throw new RuntimeException(EXCEPTION_MESSAGE);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        throw new RuntimeException(EXCEPTION_MESSAGE);
    }

    /**
     * Forwards to the service with mError and throws RemoteServiceException on a non-TRUE code. A
     * disconnected service or a RemoteException sets Integer.MAX_VALUE, which the final check also
     * turns into RemoteServiceException. renameTo, createNewFile and createNewDirectory follow the
     * same shape.
     */
    @Override
    public void delete() throws IOException {
        try {
            if (mEsWrapper.isConnected()) {
                ((EntryService) mEsWrapper.getEntryService()).delete(this, mError);
                if (mError.code != TRUE)
                    throw new RemoteServiceException(mError, getPath());
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = SERVICE_NOT_READY_NOW;
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }
        if (mError.code != TRUE)
            throw new RemoteServiceException(mError, getPath());
    }

    /**
     * newName goes to the service unchanged; this entry's fields, including mPath, are not updated
     * here.
     */
    @Override
    public void renameTo(String newName) throws IOException {
        try {
            if (mEsWrapper.isConnected()) {
                ((EntryService) mEsWrapper.getEntryService()).renameTo(this, newName, mError);
                if (mError.code != TRUE)
                    throw new RemoteServiceException(mError, getPath());
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = SERVICE_NOT_READY_NOW;
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }
        if (mError.code != TRUE)
            throw new RemoteServiceException(mError, getPath());
    }

    /**
     * Asks the service to create newFileName with this entry passed as the target.
     */
    @Override
    public void createNewFile(String newFileName) throws IOException {
        try {
            if (mEsWrapper.isConnected()) {
                ((EntryService) mEsWrapper.getEntryService()).createNewFile(this, newFileName, mError);
                if (mError.code != TRUE)
                    throw new RemoteServiceException(mError, getPath());
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = SERVICE_NOT_READY_NOW;
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }
        if (mError.code != TRUE)
            throw new RemoteServiceException(mError, getPath());
    }

    /**
     * Same as createNewFile but creates a directory.
     */
    @Override
    public void createNewDirectory(String newFileName) throws IOException {
        try {
            if (mEsWrapper.isConnected()) {
                ((EntryService) mEsWrapper.getEntryService()).createNewDirectory(this, newFileName, mError);
                if (mError.code != TRUE)
                    throw new RemoteServiceException(mError, getPath());
            } else {
                mError.code = Integer.MAX_VALUE;
                mError.message = SERVICE_NOT_READY_NOW;
            }
        } catch (RemoteException e) {
            mError.code = Integer.MAX_VALUE;
            mError.message = e.getMessage();
        }
        if (mError.code != TRUE)
            throw new RemoteServiceException(mError, getPath());
    }

    /**
     * get streaming url of this remote entry
     */
    public String getStreamingUrl() {
        return mStreamingURL;
    }

    @Override
    public boolean isStable() {
        return false;
    }

    @Override
    public boolean isPhysicallyExist() {
        return mPhysicallyExist;
    }

    public static enum REMOTEVIEWTYPE {
        VIEW_AS_STREAM, VIEW_AS_CACHE, DEFAULT
    }

    /**
     * Builds rows for name, location, then extension and formatted size only for files, then
     * last-modified time; an empty location, extension or time shows the na string. Directories
     * get no extension or size rows.
     */
    @Override
    public PropertiesProvider getPropertiesProvider(Context context) {
        ArrayList<StringNameValuePair> properties = new ArrayList<StringNameValuePair>();
        properties.add(new StringNameValuePair(
                context.getString(R.string.file_name), getDisplayName()));
        String displayPath = MiscUtils.getDisplayPath(getParentPath());
        if (TextUtils.isEmpty(displayPath)) {
            properties.add(new StringNameValuePair(
                    context.getString(R.string.location), context.getString(R.string.na)));
        } else {
            properties.add(new StringNameValuePair(
                    context.getString(R.string.location), displayPath));
        }
        if (isLink()) {
            properties.add(new StringNameValuePair(
                    context.getString(R.string.link_target),
                    getSrcLink().getDisplayPath()));
        } else if (isFile()) {
            String extension = getExtension();
            if (TextUtils.isEmpty(extension)) {
                properties.add(new StringNameValuePair(context.getString(R.string.extension), context.getString(R.string.na)));
            } else {
                properties.add(new StringNameValuePair(context.getString(R.string.extension), extension));
            }
            properties.add(new StringNameValuePair(context.getString(R.string.size),
                    Formatter.formatFileSize(context, getSize())));

        }

        String lastModifiedTime = getLastModifiedTime();
        if (TextUtils.isEmpty(lastModifiedTime)) {
            properties.add(new StringNameValuePair(context.getString(R.string.last_modified_time), context.getString(R.string.na)));
        } else {
            properties.add(new StringNameValuePair(context.getString(R.string.last_modified_time), lastModifiedTime));
        }


        return new PropertiesProvider.SimplePropertiesProvider(properties);
    }

}
