/*
 * Base for entries from cloud storage services. It holds the fields a subclass fills while listing
 * and answers the explorer's entry queries from them. It also derives the display name, icon,
 * action menu and properties view; the display name and the formatted time are computed on first
 * use and cached. writeToParcel and the Parcel constructor handle the same eleven values in the
 * same order, so any new parceled field must go into both at the same position. Subclasses supply
 * getUrl, which excute opens with an ACTION_VIEW intent.
 */
package com.mivavan.remote.cloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.ExplorerEntryImpl;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.fs.IconMap;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.explorercore.util.NameValuePair.StringNameValuePair;
import com.mivavan.explorercore.util.PropertiesProvider;
import com.mivavan.explorercore.util.PropertiesProvider.SimplePropertiesProvider;
import com.mivavan.remote.R;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public abstract class CloudEntry extends ExplorerEntryImpl {

    public static final String SERVICE_NOT_READY = "Service is not ready";

    protected String mName = "";

    protected String mParent = "";

    /**
     * Decides directory versus file for isDirectory, isFile and getActions; mFileType is the finer
     * kind returned by getType, such as SOUND.
     */
    protected FileType mBasicType = FileType.INDEFINITY;

    protected FileType mFileType = FileType.INDEFINITY;

    protected long mSize = 0;

    protected String mPermission = "";

    /**
     * -1 marks an unknown time, which getLastModifiedTime leaves empty.
     */
    protected long mModifiedTimeL = -1;

    /**
     * Cache for getLastModifiedTime, empty until the time is first formatted.
     */
    protected String mModifiedTime = "";

    protected String mPath = "";

    protected boolean mIsShared = false;

    protected String mVersion = "";

    protected ProtocolType mProtocolType = ProtocolType.OTHER;

    /**
     * Starts empty for every instance, including ones rebuilt from a Parcel, because it is not
     * parceled.
     */
    protected RemoteError mError = new RemoteError();

    /**
     * Null until getDisplayName first runs; it is not parceled, so a rebuilt entry computes it
     * again from the path.
     */
    protected String mDisplayName = null;

    @Override
    public String getDisplayName() {

        // Computed from the path only once, so a later change to mPath does not update a name
        // already cached.
        if (mDisplayName == null) {
            mDisplayName = MiscUtils.getDisplayName(getPath());
        }

        return mDisplayName;
    }

    @Override
    public String getDisplayPath() {

        return MiscUtils.getDisplayPath(getPath());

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
    public String getName() {
        return mName;
    }

    @Override
    public boolean isFile() {
        // An entry whose basic type is neither FILE nor DIRECTORY reports false from both isFile
        // and isDirectory.
        return mBasicType == FileType.FILE;
    }

    @Override
    public String getLastModifiedTime() {
        // Formatted once and cached; an unknown time (-1) stays empty, shown as N/A.
        if (TextUtils.isEmpty(mModifiedTime) && mModifiedTimeL != -1) {
            mModifiedTime = DATE_FORMAT.format(new Date(mModifiedTimeL));
        }
        return mModifiedTime;
    }

    @Override
    public long getLastModifiedTimeL() {
        return mModifiedTimeL;
    }

    @Override
    public FileType getType() {
        return mFileType;
    }

    @Override
    public boolean isDirectory() {
        return mBasicType == FileType.DIRECTORY;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public String getPermission() {
        return mPermission;
    }

    @Override
    public String getParentPath() {
        return mParent;
    }

    @Override
    public void send(Context context) {
        // Cloud entries do not offer sending; every call throws.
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

    public boolean isShared() {
        return mIsShared;
    }

    @Override
    public int getIconResId() {

        // Directories pick the shared or the plain folder icon, while files fall back to the base
        // class lookup.
        if (isDirectory()) {
            if (isShared()) {
                return IconMap.getInstance().getIcon("vnd.android.cursor.dir/vnd.mivavan.directory.shared");
            } else {
                return IconMap.getInstance().getIcon("vnd.android.cursor.dir/vnd.mivavan.directory");
            }
        }

        return super.getIconResId();
    }

    @Override
    public ActionSet getActions(Context context) {
        ActionSet actions = new ActionSet();

        // Directories get refresh, download, create, rename and properties; the music actions are
        // added only when the folder's meta info carries the music flag.
        if (isDirectory()) {
            actions.add(R.string.refresh, R.drawable.ico_refresh, R.id.action_refresh);
            actions.add(R.string.download_directory, R.drawable.ico_download, R.id.action_download);
            actions.add(R.string.create_new, R.drawable.ico_create_new, R.id.action_create_directory);
            actions.add(R.string.rename, R.drawable.ico_rename, R.id.action_rename);
            actions.add(R.string.properties, R.drawable.ico_properties, R.id.action_properties);

            int extraInfo = getExtraMetaInfo();

            // lowest bit marks a music folder
            if ((extraInfo & MUSIC_ABLE) != 0) {

                actions.add(R.string.add_to_playlist, R.drawable.ico_play, R.id.action_add_to_playlist, 0);
                actions.add(R.string.play_music, R.drawable.ico_play, R.id.action_play_music, 0);
            }
        } else {

            // isLink returns false in this class, so this branch runs unless a subclass overrides
            // isLink.
            if (!isLink()) {

                // Only SOUND files gain add-to-playlist; every other type passes through the
                // switch unchanged.
                switch (getType()) {
                case SOUND:
                    actions.add(R.string.add_to_playlist, R.drawable.ico_play, R.id.action_add_to_playlist);
                    break;
                }

                actions.add(R.string.download, R.drawable.ico_download, R.id.action_download);
                actions.add(R.string.rename, R.drawable.ico_rename, R.id.action_rename);

                actions.add(R.string.properties, R.drawable.ico_properties, R.id.action_properties);

            }
        }

        return actions;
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
        return true;
    }

    @Override
    public void excute(Context context, String mime) throws IOException {
        // A null or empty URL starts nothing, and an IOException from getUrl passes to the caller.
        String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), mime);
            // NEW_TASK lets the intent start an activity from a context that is not itself an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The view type is ignored here, and the call goes to the two-argument excute; subclasses can
     * override it to use the type.
     */
    public void excute(Context context, String mime, RemoteEntry.REMOTEVIEWTYPE el) throws IOException {
        excute(context, mime);
    }

    public abstract String getUrl() throws IOException;

    /**
     * No thumbnail by default, in line with thumbCreatable returning false.
     */
    public byte[] getThumbData() throws IOException {
        return null;
    }

    public String getVersion() {
        return mVersion;
    }

    @Override
    public ProtocolType getProtocolType() {
        return mProtocolType;
    }

    @Override
    public boolean isStable() {

        return false;
    }

    @Override
    public PropertiesProvider getPropertiesProvider(Context context) {

        // Lists name, location, extension (files only) and last modified time; an empty location,
        // extension or time shows the N/A string instead.
        ArrayList<StringNameValuePair> properties = new ArrayList<StringNameValuePair>();
        properties.add(new StringNameValuePair(context.getString(R.string.file_name), getDisplayName()));

        String parent = MiscUtils.getDisplayPath(getParentPath());
        if (TextUtils.isEmpty(parent)) {
            properties.add(new StringNameValuePair(context.getString(R.string.location), context
                    .getString(R.string.na)));
        } else {

            properties.add(new StringNameValuePair(context.getString(R.string.location), parent));
        }

        if (isFile()) {
            String extension = getExtension();
            if (TextUtils.isEmpty(extension)) {
                properties
                        .add(new StringNameValuePair(context.getString(R.string.extension), context.getString(R.string.na)));
            } else {

                properties.add(new StringNameValuePair(context.getString(R.string.extension), extension));
            }
        }

        String lastModifiedTime = getLastModifiedTime();

        if (TextUtils.isEmpty(lastModifiedTime)) {
            properties.add(new StringNameValuePair(context.getString(R.string.last_modified_time), context
                    .getString(R.string.na)));
        } else {

            properties.add(new StringNameValuePair(context.getString(R.string.last_modified_time), lastModifiedTime));
        }

        return new SimplePropertiesProvider(properties);
    }

    /**
     * Reads the fields in writeToParcel's order; FileType.valueOf and ProtocolType.valueOf throw
     * IllegalArgumentException if a written name is not one of their constants.
     */
    protected CloudEntry(Parcel in) {
        mName = in.readString();
        mParent = in.readString();

        mBasicType = FileType.valueOf(in.readString());
        mFileType = FileType.valueOf(in.readString());
        mSize = in.readLong();
        mPermission = in.readString();
        mModifiedTimeL = in.readLong();
        mPath = in.readString();

        mProtocolType = ProtocolType.valueOf(in.readString());

        // The shared flag travels as int 1 or 0.
        mIsShared = in.readInt() == 1;

        mVersion = in.readString();

    }

    protected CloudEntry() {

    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // Null strings are written as empty strings, so the reader gets the same values as the
        // field defaults; mVersion is written as it is, so a null version reads back as null.
        String name = getName();
        if (name == null) {
            name = "";
        }

        out.writeString(name);

        String parent = getParentPath();
        if (parent == null) {
            parent = "";
        }

        out.writeString(parent);

        // Enums travel by name, so a name that the reading side's enum lacks fails in valueOf when
        // the entry is rebuilt.
        out.writeString(mBasicType.name());
        out.writeString(mFileType.name());
        out.writeLong(getSize());

        String permission = getPermission();
        if (permission == null) {
            permission = "";
        }
        out.writeString(permission);
        out.writeLong(mModifiedTimeL);

        String path = getPath();
        if (path == null) {
            path = "";
        }

        out.writeString(path);

        out.writeString(mProtocolType.name());
        out.writeInt(mIsShared ? 1 : 0);
        out.writeString(mVersion);

    }

}
