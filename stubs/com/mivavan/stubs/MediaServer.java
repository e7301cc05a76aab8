/*
 * Stand-in, not the real thing: the service of the UPnP media server plugin, which is another
 * program, with a local folder playing the media server's content.
 */
package com.mivavan.stubs;

import android.os.Parcel;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.fs.PhantomEntry;
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.upnp.DIDLType;
import com.mivavan.remote.upnp.UPnPEntry;
import com.mivavan.remote.upnp.UPnPEntryService;
import com.mivavan.remote.upnp.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The root is upnp://root; every other path takes UPnPEntry's format, the DIDL type's scheme then
 * "/device&name:..&size:..&id:..&minetype:..&container:..&parent:..&url:..", where the id is the
 * file's path in the folder and the url, which streams the file, is its file: URL. Each entry is
 * made the way its own Parcel constructor reads it.
 */
public class MediaServer extends UPnPEntryService.Stub {

    private static final String FORMAT = "/%s&name:%s&size:%s&id:%s&minetype:%s&container:%s&parent:%s&url:%s";
    private static final String DEVICE = "folder";

    private final File root;

    public MediaServer(File root) {
        this.root = root;
    }

    private String id(File file) {
        String id = root.toURI().relativize(file.toURI()).getPath();
        return id.isEmpty() ? "0" : id.endsWith("/") ? id.substring(0, id.length() - 1) : id;
    }

    private File file(String path) {
        if (DIDLType.ROOT.getScheme().equals(path)) {
            return root;
        }
        int start = path.indexOf("&id:") + "&id:".length();
        return new File(root, path.substring(start, path.indexOf("&minetype:", start)));
    }

    private UPnPEntry entry(File file, String parentPath) {
        boolean isRoot = file.equals(root);
        String url = file.isFile() ? file.toURI().toString() : "";
        String mime = file.isFile() ? MiscUtils.getMimeType(file.getName()) : "";
        DIDLType type = isRoot ? DIDLType.ROOT : file.isDirectory() ? DIDLType.CONTAINER : DIDLType.ITEM;
        String path = isRoot ? DIDLType.ROOT.getScheme() : type.getScheme() + String.format(FORMAT, DEVICE,
                file.getName(), file.length(), id(file), mime, id(file.getParentFile()), parentPath, url);
        Parcel parcel = Parcel.obtain();
        parcel.writeString(id(file));
        parcel.writeString(DEVICE);
        parcel.writeString(isRoot ? "" : id(file.getParentFile()));
        parcel.writeString(isRoot ? "Media" : file.getName());
        parcel.writeString("Folder owner");
        parcel.writeString("[Unknown Album]");
        parcel.writeString("[Unknown Genre]");
        parcel.writeString(url);
        parcel.writeString(path);
        parcel.writeString(isRoot ? "" : parentPath);
        parcel.writeString(ExplorerEntry.DATE_FORMAT.format(new Date(file.lastModified())));
        parcel.writeString((file.isDirectory() ? FileType.DIRECTORY : FileType.FILE).name());
        parcel.writeString((file.isDirectory() ? FileType.DIRECTORY : FileType.getType(new PhantomEntry(url))).name());
        parcel.writeString(type.toString());
        parcel.writeLong(file.isFile() ? file.length() : 0);
        parcel.writeInt(0);
        parcel.setDataPosition(0);
        UPnPEntry entry = UPnPEntry.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return entry;
    }

    /** The entry at the path, or null when the folder has no such file. */
    @Override
    public UPnPEntry create(String path) {
        File file = file(path);
        String parent = Utils.getParent(path);
        return file.exists() ? entry(file, parent != null ? parent : DIDLType.ROOT.getScheme()) : null;
    }

    @Override
    public UPnPEntry isExist(String path, RemoteError error) {
        error.code = RemoteError.NO_ERROR;
        return create(path);
    }

    @Override
    public UPnPEntry getParent(UPnPEntry entry, RemoteError error) {
        error.code = RemoteError.NO_ERROR;
        return file(entry.getPath()).equals(root) ? null : create(entry.getParentPath());
    }

    @Override
    public List<UPnPEntry> getChilds(UPnPEntry entry, RemoteError error) {
        error.code = RemoteError.NO_ERROR;
        File[] files = file(entry.getPath()).listFiles();
        if (files == null) {
            error.code = RemoteError.ERROR;
            error.message = "not a container: " + entry.getName();
            return new ArrayList<UPnPEntry>();
        }
        Arrays.sort(files);
        List<UPnPEntry> children = new ArrayList<UPnPEntry>();
        for (File child : files) {
            children.add(entry(child, entry.getPath()));
        }
        return children;
    }
}
