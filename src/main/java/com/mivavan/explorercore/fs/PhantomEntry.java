/*
 * Represents an entry known only by a path string, with nothing behind it. The name is the text
 * after the last slash, a trailing slash marks a directory, and the file type is computed once, at
 * construction. It has no parent and no source link, reports no read or write access, and returns
 * null for children. Reading opens the path as a URL.
 */
package com.mivavan.explorercore.fs;

import android.content.Context;

import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.MiscUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

public class PhantomEntry extends ExplorerEntryImpl {
    private String mPath;

    private String mName;

    private FileType mType;

    public PhantomEntry(String path) {
        this.mPath = path;
        // For /music/a/song.mp3 the name is song.mp3; a path that ends in / or contains no slash
        // gets an empty name.
        int slash = mPath.lastIndexOf('/');
        if (slash != -1) {
            mName = mPath.substring(slash + 1);
        } else {
            mName = "";
        }

        // Must stay last, because FileType.getType calls isLink, isDirectory, getExtension and
        // getMIMEStr, which read mPath and mName; both need to be set first.
        mType = FileType.getType(this);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public String getParentPath() {
        String parentPath = null;
        try {
            // Any failure while deriving the parent path yields null instead of an exception.
            parentPath = MiscUtils.getParentPath(mPath);
        } catch (Exception e) {

        }
        return parentPath;
    }

    @Override
    public ExplorerEntry getParent() throws IOException {
        // With no parent, getParents returns a list holding only this entry.
        return null;
    }

    @Override
    public String getLastModifiedTime() {
        return null;
    }

    @Override
    public boolean canRead() {
        return false;
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public FileType getType() {
        return mType;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public boolean isFile() {
        // File and directory are exact opposites, decided by a trailing slash: a/b/ is a directory
        // and a/b is a file.
        return !mPath.endsWith("/");
    }

    @Override
    public boolean isDirectory() {
        return mPath.endsWith("/");
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public ExplorerEntry getSrcLink() {
        return null;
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
    public ArrayList<ExplorerEntry> getChilds() throws IOException {
        return null;
    }

    @Override
    public boolean isStable() {
        return false;
    }

    @Override
    public boolean shouldShowLoading() {
        return false;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        InputStream input = null;
        try {
            // The path is parsed as a URL, so a plain path like /sdcard/x with no scheme fails.
            // Any parse or connection failure is swallowed and null is returned.
            URL url = new URL(mPath);
            input = url.openStream();
        } catch (Exception e) {

        }

        return input;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return null;
    }

    @Override
    public void excute(Context context, String command) throws IOException {
    }

    @Override
    public void send(Context context) {

    }

    @Override
    public boolean thumbCreatable() {
        return false;
    }

    @Override
    public ActionSet getActions(Context context) {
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
}
