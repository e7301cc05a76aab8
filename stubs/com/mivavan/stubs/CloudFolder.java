/*
 * Stand-in, not the real thing: a cloud storage account (Box, Dropbox or Google Data) as the
 * plugin that serves it would answer, played by a local folder. The real plugins are other
 * programs, and their servers can't be reached here.
 */
package com.mivavan.stubs;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.fs.PhantomEntry;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The account's logic, the same for the three clouds. A path is scheme://user:password@host/
 * followed by the file's path in the folder; a folder's path ends with '/'. Each entry is made the
 * way its own Parcel constructor reads it, the common fields here and the type's own in
 * writeExtra. Failures come back in the RemoteError.
 */
public abstract class CloudFolder<E> {

    private final File root;
    private final Parcelable.Creator<E> creator;

    protected CloudFolder(File root, Parcelable.Creator<E> creator) {
        this.root = root;
        this.creator = creator;
    }

    /** The entry type's own fields, after the common ones. */
    protected abstract void writeExtra(Parcel out, File file, String relativePath);

    private interface Operation<T> {
        T run() throws IOException;
    }

    private static <T> T answer(RemoteError error, Operation<T> operation) {
        error.code = RemoteError.NO_ERROR;
        try {
            return operation.run();
        } catch (IOException e) {
            error.code = RemoteError.ERROR;
            error.message = e.getMessage();
            return null;
        }
    }

    private static String account(String path) {
        int slash = path.indexOf('/', path.indexOf("://") + 3);
        return slash < 0 ? path + "/" : path.substring(0, slash + 1);
    }

    private String relative(File file) {
        String path = root.toURI().relativize(file.toURI()).getPath();
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private File file(String path) throws IOException {
        File file = new File(root, URLDecoder.decode(path.substring(account(path).length()), "UTF-8"));
        if (!file.exists()) {
            throw new FileNotFoundException(path + " not found");
        }
        return file;
    }

    private String path(String account, File file) throws IOException {
        StringBuilder path = new StringBuilder(account);
        for (String segment : relative(file).split("/")) {
            if (!segment.isEmpty()) {
                path.append(URLEncoder.encode(segment, "UTF-8")).append('/');
            }
        }
        return file.isDirectory() ? path.toString() : path.substring(0, path.length() - 1);
    }

    private E entry(String account, File file) throws IOException {
        String path = path(account, file);
        Parcel parcel = Parcel.obtain();
        parcel.writeString(file.equals(root) ? "" : file.getName());
        parcel.writeString(file.equals(root) ? "" : path(account, file.getParentFile()));
        parcel.writeString((file.isDirectory() ? FileType.DIRECTORY : FileType.FILE).name());
        parcel.writeString(FileType.getType(new PhantomEntry(path)).name());
        parcel.writeLong(file.isFile() ? file.length() : 0);
        parcel.writeString(file.isDirectory() ? "drw" : "-rw");
        parcel.writeLong(file.lastModified());
        parcel.writeString(path);
        parcel.writeString(ProtocolType.createProtocol(path).name());
        parcel.writeInt(0);
        parcel.writeString("1");
        writeExtra(parcel, file, "/" + relative(file));
        parcel.setDataPosition(0);
        E entry = creator.createFromParcel(parcel);
        parcel.recycle();
        return entry;
    }

    public E create(final String path, RemoteError error) {
        return answer(error, () -> entry(account(path), file(path)));
    }

    public E isExist(String path, RemoteError error) {
        E entry = create(path, error);
        error.code = RemoteError.NO_ERROR;
        return entry;
    }

    public E getParent(final String path, RemoteError error) {
        return answer(error, () -> {
            File file = file(path);
            return file.equals(root) ? null : entry(account(path), file.getParentFile());
        });
    }

    public List<E> getChilds(final String path, RemoteError error) {
        return answer(error, () -> {
            File[] files = file(path).listFiles();
            if (files == null) {
                throw new IOException("not a folder: " + path);
            }
            Arrays.sort(files);
            List<E> children = new ArrayList<E>();
            for (File child : files) {
                children.add(entry(account(path), child));
            }
            return children;
        });
    }

    public String getUrl(final String path, RemoteError error) {
        return answer(error, () -> file(path).toURI().toString());
    }

    public byte[] getThumbData(final String path, RemoteError error) {
        return answer(error, () -> Files.readAllBytes(file(path).toPath()));
    }

    public void delete(final String path, RemoteError error) {
        answer(error, () -> {
            deleteTree(file(path));
            return null;
        });
    }

    private static void deleteTree(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        if (!file.delete()) {
            throw new IOException("can't delete " + file.getName());
        }
    }

    public void renameTo(final String path, final String newName, RemoteError error) {
        answer(error, () -> {
            File file = file(path);
            File target = new File(file.getParentFile(), newName);
            if (target.exists() || !file.renameTo(target)) {
                throw new IOException("can't rename to " + newName);
            }
            return null;
        });
    }

    public void createNewFile(final String path, final String name, RemoteError error) {
        answer(error, () -> {
            if (!new File(file(path), name).createNewFile()) {
                throw new IOException(name + " already exists");
            }
            return null;
        });
    }

    public void createNewDirectory(final String path, final String name, RemoteError error) {
        answer(error, () -> {
            if (!new File(file(path), name).mkdir()) {
                throw new IOException("can't create " + name);
            }
            return null;
        });
    }
}
