package com.mivavan.remote.cloud.box;

import com.mivavan.remote.RemoteError;
import com.mivavan.remote.cloud.box.BoxEntry;

/** The cloud plugin's entries, as the explorer reaches them. Failures come back in error. */
interface BoxEntryService {
	BoxEntry create(String path, inout RemoteError error);
	BoxEntry isExist(String path, inout RemoteError error);
	BoxEntry getParent(in BoxEntry entry, inout RemoteError error);
	List<BoxEntry> getChilds(in BoxEntry entry, inout RemoteError error);
	String getUrl(in BoxEntry entry, inout RemoteError error);
	byte[] getThumbData(in BoxEntry entry, inout RemoteError error);
	void delete(in BoxEntry entry, inout RemoteError error);
	void renameTo(in BoxEntry entry, String newName, inout RemoteError error);
	void createNewFile(in BoxEntry entry, String newFileName, inout RemoteError error);
	void createNewDirectory(in BoxEntry entry, String newDirName, inout RemoteError error);
}
