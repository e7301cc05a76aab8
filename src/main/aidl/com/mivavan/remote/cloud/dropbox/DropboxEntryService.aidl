package com.mivavan.remote.cloud.dropbox;

import com.mivavan.remote.RemoteError;
import com.mivavan.remote.cloud.dropbox.DropboxEntry;

/** The cloud plugin's entries, as the explorer reaches them. Failures come back in error. */
interface DropboxEntryService {
	DropboxEntry create(String path, inout RemoteError error);
	DropboxEntry isExist(String path, inout RemoteError error);
	DropboxEntry getParent(in DropboxEntry entry, inout RemoteError error);
	List<DropboxEntry> getChilds(in DropboxEntry entry, inout RemoteError error);
	String getUrl(in DropboxEntry entry, inout RemoteError error);
	byte[] getThumbData(in DropboxEntry entry, inout RemoteError error);
	void delete(in DropboxEntry entry, inout RemoteError error);
	void renameTo(in DropboxEntry entry, String newName, inout RemoteError error);
	void createNewFile(in DropboxEntry entry, String newFileName, inout RemoteError error);
	void createNewDirectory(in DropboxEntry entry, String newDirName, inout RemoteError error);
}
