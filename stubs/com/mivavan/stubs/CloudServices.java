/*
 * Stand-ins, not the real things: the services of the Box, Dropbox and Google Data plugins, which
 * are other programs, each over a local folder that plays the account (see CloudFolder).
 */
package com.mivavan.stubs;

import android.os.Parcel;

import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.fs.PhantomEntry;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.cloud.box.BoxEntry;
import com.mivavan.remote.cloud.box.BoxEntryService;
import com.mivavan.remote.cloud.dropbox.DropboxEntry;
import com.mivavan.remote.cloud.dropbox.DropboxEntryService;
import com.mivavan.remote.cloud.googledata.GoogleDataEntry;
import com.mivavan.remote.cloud.googledata.GoogleDataService;

import java.io.File;
import java.util.List;

/**
 * The three cloud services' binders; CloudFolder does their work.
 */
public final class CloudServices {

    private CloudServices() {
    }

    /** Stand-in for the Box plugin's service over a local folder. */
    public static class Box extends BoxEntryService.Stub {
        private final CloudFolder<BoxEntry> folder;

        public Box(File root) {
            folder = new CloudFolder<BoxEntry>(root, BoxEntry.CREATOR) {
                @Override
                protected void writeExtra(Parcel out, File file, String relativePath) {
                    out.writeLong(relativePath.hashCode());
                    out.writeString("");
                }
            };
        }

        @Override
        public BoxEntry create(String path, RemoteError error) {
            return folder.create(path, error);
        }

        @Override
        public BoxEntry isExist(String path, RemoteError error) {
            return folder.isExist(path, error);
        }

        @Override
        public BoxEntry getParent(BoxEntry entry, RemoteError error) {
            return folder.getParent(entry.getPath(), error);
        }

        @Override
        public List<BoxEntry> getChilds(BoxEntry entry, RemoteError error) {
            return folder.getChilds(entry.getPath(), error);
        }

        @Override
        public String getUrl(BoxEntry entry, RemoteError error) {
            return folder.getUrl(entry.getPath(), error);
        }

        @Override
        public byte[] getThumbData(BoxEntry entry, RemoteError error) {
            return folder.getThumbData(entry.getPath(), error);
        }

        @Override
        public void delete(BoxEntry entry, RemoteError error) {
            folder.delete(entry.getPath(), error);
        }

        @Override
        public void renameTo(BoxEntry entry, String newName, RemoteError error) {
            folder.renameTo(entry.getPath(), newName, error);
        }

        @Override
        public void createNewFile(BoxEntry entry, String newFileName, RemoteError error) {
            folder.createNewFile(entry.getPath(), newFileName, error);
        }

        @Override
        public void createNewDirectory(BoxEntry entry, String newDirName, RemoteError error) {
            folder.createNewDirectory(entry.getPath(), newDirName, error);
        }
    }

    /** Stand-in for the Dropbox plugin's service over a local folder. */
    public static class Dropbox extends DropboxEntryService.Stub {
        private final CloudFolder<DropboxEntry> folder;

        public Dropbox(File root) {
            folder = new CloudFolder<DropboxEntry>(root, DropboxEntry.CREATOR) {
                @Override
                protected void writeExtra(Parcel out, File file, String relativePath) {
                    out.writeInt(FileType.getType(new PhantomEntry(file.getName())) == FileType.IMAGE ? 1 : 0);
                    out.writeString(relativePath);
                }
            };
        }

        @Override
        public DropboxEntry create(String path, RemoteError error) {
            return folder.create(path, error);
        }

        @Override
        public DropboxEntry isExist(String path, RemoteError error) {
            return folder.isExist(path, error);
        }

        @Override
        public DropboxEntry getParent(DropboxEntry entry, RemoteError error) {
            return folder.getParent(entry.getPath(), error);
        }

        @Override
        public List<DropboxEntry> getChilds(DropboxEntry entry, RemoteError error) {
            return folder.getChilds(entry.getPath(), error);
        }

        @Override
        public String getUrl(DropboxEntry entry, RemoteError error) {
            return folder.getUrl(entry.getPath(), error);
        }

        @Override
        public byte[] getThumbData(DropboxEntry entry, RemoteError error) {
            return folder.getThumbData(entry.getPath(), error);
        }

        @Override
        public void delete(DropboxEntry entry, RemoteError error) {
            folder.delete(entry.getPath(), error);
        }

        @Override
        public void renameTo(DropboxEntry entry, String newName, RemoteError error) {
            folder.renameTo(entry.getPath(), newName, error);
        }

        @Override
        public void createNewFile(DropboxEntry entry, String newFileName, RemoteError error) {
            folder.createNewFile(entry.getPath(), newFileName, error);
        }

        @Override
        public void createNewDirectory(DropboxEntry entry, String newDirName, RemoteError error) {
            folder.createNewDirectory(entry.getPath(), newDirName, error);
        }
    }

    /** Stand-in for the Google Data plugin's service over a local folder. */
    public static class GoogleData extends GoogleDataService.Stub {
        private final CloudFolder<GoogleDataEntry> folder;

        public GoogleData(File root) {
            folder = new CloudFolder<GoogleDataEntry>(root, GoogleDataEntry.CREATOR) {
                @Override
                protected void writeExtra(Parcel out, File file, String relativePath) {
                    out.writeInt(FileType.getType(new PhantomEntry(file.getName())) == FileType.IMAGE ? 1 : 0);
                    out.writeString(relativePath);
                }
            };
        }

        @Override
        public GoogleDataEntry create(String path, RemoteError error) {
            return folder.create(path, error);
        }

        @Override
        public GoogleDataEntry isExist(String path, RemoteError error) {
            return folder.isExist(path, error);
        }

        @Override
        public GoogleDataEntry getParent(GoogleDataEntry entry, RemoteError error) {
            return folder.getParent(entry.getPath(), error);
        }

        @Override
        public List<GoogleDataEntry> getChilds(GoogleDataEntry entry, RemoteError error) {
            return folder.getChilds(entry.getPath(), error);
        }

        @Override
        public String getUrl(GoogleDataEntry entry, RemoteError error) {
            return folder.getUrl(entry.getPath(), error);
        }

        @Override
        public byte[] getThumbData(GoogleDataEntry entry, RemoteError error) {
            return folder.getThumbData(entry.getPath(), error);
        }

        @Override
        public void delete(GoogleDataEntry entry, RemoteError error) {
            folder.delete(entry.getPath(), error);
        }

        @Override
        public void renameTo(GoogleDataEntry entry, String newName, RemoteError error) {
            folder.renameTo(entry.getPath(), newName, error);
        }

        @Override
        public void createNewFile(GoogleDataEntry entry, String newFileName, RemoteError error) {
            folder.createNewFile(entry.getPath(), newFileName, error);
        }

        @Override
        public void createNewDirectory(GoogleDataEntry entry, String newDirName, RemoteError error) {
            folder.createNewDirectory(entry.getPath(), newDirName, error);
        }
    }
}
