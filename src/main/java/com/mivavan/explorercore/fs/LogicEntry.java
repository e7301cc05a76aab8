/*
 * Base for virtual entries that exist only inside the app. Every type check is answered from
 * getType, and other queries return fixed defaults: reads are allowed, writes are not, and streams
 * are null. Delete, rename, create, execute and send throw UnsupportedOperationException.
 * Subclasses supply the type, name, paths, parent and children.
 */
package com.mivavan.explorercore.fs;

import android.content.Context;

import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class LogicEntry extends ExplorerEntryImpl {
    private Context mContext;

    protected LogicEntry(Context context) {
        // Stored for subclasses, which read it back through getContext.
        this.mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    @Override
    public String getLastModifiedTime() {
        return null;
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
    public boolean isLink() {
        // The link, file and directory checks all compare getType, so a type such as IMAGE or APK
        // makes all three false. ExplorerEntryImpl.excute(Context) then does nothing, because
        // isFile is false.
        return getType() == FileType.LINK;
    }

    @Override
    public boolean isFile() {
        return getType() == FileType.FILE;
    }

    @Override
    public boolean isDirectory() {
        return getType() == FileType.DIRECTORY;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public String getPermission() {
        return null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Virtual entries have no byte content, so callers get null rather than an exception.
        return null;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return null;
    }

    @Override
    public void excute(Context context, String command) throws IOException {
        throw new UnsupportedOperationException();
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
    public void delete() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void renameTo(String newName) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createNewFile(String newFileName) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createNewDirectory(String newFileName) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean shouldShowLoading() {
        return false;
    }

    @Override
    public ProtocolType getProtocolType() {
        // Overrides the base class's OTHER with MIVAVAN.
        return ProtocolType.MIVAVAN;
    }

    @Override
    public boolean isStable() {
        return true;
    }

}
