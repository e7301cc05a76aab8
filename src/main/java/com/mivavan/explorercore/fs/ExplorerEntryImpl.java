/*
 * Gives entries a common base built on a few abstract accessors such as name, path, type flags,
 * size and permission. From these it derives extension and name splitting, MIME and icon choice,
 * the ancestor chain, path-based equality and a property list for display. Most derived values
 * branch in the same order: link first, then directory, then file by extension or name. So a
 * subclass that changes isLink or isDirectory changes icons, MIME strings and properties together.
 */
package com.mivavan.explorercore.fs;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Formatter;

import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.explorercore.util.NameValuePair;
import com.mivavan.explorercore.util.PropertiesProvider;
import com.mivavan.fileexplorer.core.R;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public abstract class ExplorerEntryImpl implements ExplorerEntry, Parcelable {
    /**
     * Stays 0 until setMetaInfo is called.
     */
    private int mExtraMetaInfo;

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public String getDisplayPath() {
        return getPath();
    }

    @Override
    public String getExtension() {
        // Directories always report an empty extension, so a directory named like a file, such as
        // photos.jpg, is never classed by extension.
        return isDirectory() ? "" : MiscUtils.getExtension(getName());
    }

    @Override
    public long getLastModifiedTimeL() {
        // Returns -1 to signal that no numeric timestamp is available, unless a subclass overrides
        // it.
        return -1;
    }

    @Override
    public String getNameWithoutExtension() {
        if (isDirectory())
            return getName();
        String fileName = getName();
        // Cuts at the last dot, so archive.tar.gz gives archive.tar. A dot-file like .bashrc gives
        // an empty string, because its only dot is at index 0.
        int i = fileName.lastIndexOf('.');
        return i != -1 ? fileName.substring(0, i) : fileName;
    }

    @Override
    public ArrayList<ExplorerEntry> getParents() throws IOException {
        ArrayList<ExplorerEntry> parents = new ArrayList<ExplorerEntry>();
        ExplorerEntry parent = this;
        // The entry itself is added first, then each parent in turn. Reversing puts the top
        // ancestor first, so when getParent walks upward from a/b/c the result is [a, a/b, a/b/c].
        do {
            parents.add(parent);
            parent = parent.getParent();
        } while (parent != null);
        Collections.reverse(parents);
        return parents;
    }

    @Override
    public boolean canBrowse() {
        // A link is browsable only if its target resolves and is browsable.
        return isDirectory() || (isLink() && getSrcLink() != null && getSrcLink().canBrowse());
    }

    @Override
    public int getIconResId() {
        int icon;
        // Links are checked before directories, so a link to a folder gets the link icon. Plain
        // files look up their icon by extension.
        if (isLink()) {
            icon = IconMap.getInstance().getIcon(MIME_LINK);
        } else if (isDirectory()) {
            icon = IconMap.getInstance().getIcon(MIME_DIRECTORY);
        } else {
            icon = IconMap.getInstance().getIcon(getExtension());
        }
        return icon;
    }

    @Override
    public String getMIMEStr() {
        return isLink() ? MIME_LINK
                : isDirectory() ? MIME_DIRECTORY : MiscUtils.getMimeType(getName());
    }

    @Override
    public void excute(Context context) throws IOException {
        // Only entries that report isFile are dispatched, with their MIME string as the command;
        // directories and links do nothing here.
        if (isFile()) {
            excute(context, getMIMEStr());
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on the path alone, so entries of different subclasses with the same
        // path compare equal, matching hashCode below.
        boolean isEqual = false;
        if (this == o) {
            isEqual = true;
        } else if (o != null && o instanceof ExplorerEntry) {
            ExplorerEntry other = (ExplorerEntry) o;
            // Any Throwable from the comparison, such as one caused by a null path, is rethrown as
            // a RuntimeException. Its message holds the class name, path and parent path of both
            // entries, for example [X][null][/a]-[Y][/a/b][/a].
            try {
                isEqual = getPath().equals(other.getPath());
            } catch (Throwable e) {
                StringBuilder detail = new StringBuilder();
                detail.append("[").append(this.getClass().getSimpleName()).append("]");
                detail.append("[").append(getPath()).append("]");
                detail.append("[").append(getParentPath()).append("]");

                String mDetail = detail.toString();

                detail = new StringBuilder();
                detail.append("[").append(other.getClass().getSimpleName()).append("]");
                detail.append("[").append(other.getPath()).append("]");
                detail.append("[").append(other.getParentPath()).append("]");

                String oDetail = detail.toString();
                throw new RuntimeException(mDetail + "-" + oDetail);
            }
        }
        return isEqual;
    }

    /**
     * Entries that are equal by path hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(getPath());
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.OTHER;
    }

    @Override
    public boolean isPhysicallyExist() {
        return true;
    }

    @Override
    public void mkdirs() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public boolean shouldPerformSort() {
        return true;
    }

    @Override
    public int getExtraMetaInfo() {
        return mExtraMetaInfo;
    }

    @Override
    public void setMetaInfo(int extraMetaInfo) {
        this.mExtraMetaInfo = extraMetaInfo;
    }

    @Override
    public PropertiesProvider getPropertiesProvider(Context context) {
        ArrayList<NameValuePair.StringNameValuePair> properties = new ArrayList<NameValuePair.StringNameValuePair>();

        // The root path has no name or parent of its own, so both rows show the literal Root.
        if (getPath().equals("/")) {
            properties.add(new NameValuePair.StringNameValuePair(
                    context.getString(R.string.file_name), "Root"));
            properties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.location),
                    "Root"));
        } else {
            properties.add(new NameValuePair.StringNameValuePair(
                    context.getString(R.string.file_name), getName()));
            properties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.location),
                    getParentPath()));
        }

        // Links add a target row only when the target resolves. Files add their extension and a
        // human-readable size. Directories add neither.
        if (isLink()) {
            ExplorerEntry src = getSrcLink();
            if (src != null) {
                properties.add(new NameValuePair.StringNameValuePair(
                        context.getString(R.string.link_target), src.getPath()));
            }
        } else if (isFile()) {
            properties.add(new NameValuePair.StringNameValuePair(
                    context.getString(R.string.extension), getExtension()));
            properties.add(new NameValuePair.StringNameValuePair(
                    context.getString(R.string.size),
                    Formatter.formatFileSize(context, getSize())));
        }

        // Permission and modification time are always appended, even when a subclass returns null
        // for them.
        properties.add(new NameValuePair.StringNameValuePair(
                context.getString(R.string.permission), getPermission()));
        properties.add(new NameValuePair.StringNameValuePair(
                context.getString(R.string.last_modified_time), getLastModifiedTime()));

        return new PropertiesProvider.SimplePropertiesProvider(properties);
    }

}
