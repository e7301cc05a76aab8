/*
 * Defines the contract for any entry the explorer can show: naming, path navigation, type and
 * permission queries, stream access and file operations. ExplorerEntryImpl supplies shared
 * defaults for much of it. The constants give capability bit flags, a shared date format and MIME
 * strings for directories, links and icon lookup.
 */
package com.mivavan.explorercore.fs;

import android.content.Context;

import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.PropertiesProvider;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;

public interface ExplorerEntry {
    static final DateFormat DATE_FORMAT = DateFormat
            .getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    /**
     * The capability flags are the distinct bits 1, 2, 4 and 8, so several fit in one int; for
     * example, IMAGE_ABLE | DECOMPRESS_ABLE gives 10.
     */
    static final int MUSIC_ABLE = 1;

    static final int IMAGE_ABLE = 1 << 1;

    static final int VIDEO_ABLE = 1 << 2;

    static final int DECOMPRESS_ABLE = 1 << 3;

    /**
     * These are not registered media types. ExplorerEntryImpl returns the directory and link ones
     * from getMIMEStr and passes them to IconMap as keys.
     */
    static final String MIME_SHARED_DIRECTORY = "vnd.android.cursor.dir/vnd.mivavan.directory.shared";

    static final String MIME_DIRECTORY = "vnd.android.cursor.dir/vnd.mivavan.directory";

    static final String MIME_PRINTER = "vnd.android.cursor.dir/vnd.mivavan.smb.printer";

    static final String MIME_LINK = "vnd.android.cursor.dir/vnd.mivavan.link";

    static final String MIME_ZIP = "application/zip";

    static final String MIME_IMAGE = "image/*";

    static final String MIME_AUDIO = "audio/*";

    static final String MIME_VIDEO = "video/*";

    static final String MIME_TEXT = "text/*";

    // properties
    int getExtraMetaInfo();

    String getDisplayName();

    String getDisplayPath();

    PropertiesProvider getPropertiesProvider(Context context);

    // name
    String getName();

    String getNameWithoutExtension();

    String getExtension();

    String getLastModifiedTime();

    long getLastModifiedTimeL();

    FileType getType();

    String getPermission();

    ProtocolType getProtocolType();

    // path
    String getPath();

    String getParentPath();

    /**
     * ExplorerEntryImpl.getParents calls this repeatedly until it returns null, so the topmost
     * entry must return null.
     */
    ExplorerEntry getParent() throws IOException;

    /**
     * The shared implementation returns the chain from the topmost ancestor down to this entry,
     * with this entry included.
     */
    ArrayList<ExplorerEntry> getParents() throws IOException;

    // using
    boolean isLink();

    boolean isFile();

    boolean isDirectory();

    boolean isHidden();

    boolean canBrowse();

    boolean canRead();

    boolean canWrite();

    boolean isStable();

    boolean shouldPerformSort();

    boolean shouldShowLoading();

    long getSize();

    String getMIMEStr();

    // link
    ExplorerEntry getSrcLink();

    // tag
    void setMetaInfo(int extraMetaInfo);

    // for copy/write
    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    // operation
    void excute(Context context) throws IOException;

    /**
     * The one-argument form in ExplorerEntryImpl calls this with the entry's MIME string as the
     * command.
     */
    void excute(Context context, String command) throws IOException;

    void send(Context context);

    int getIconResId();

    boolean thumbCreatable();

    ActionSet getActions(Context context);

    public ArrayList<ExplorerEntry> getChilds() throws IOException;

    public void renameTo(String newName) throws IOException;

    public void delete() throws IOException;

    public void mkdirs() throws IOException;

    public void createNewFile(String newFileName) throws IOException;

    public void createNewDirectory(String newFileName) throws IOException;

    public boolean isPhysicallyExist();

}
