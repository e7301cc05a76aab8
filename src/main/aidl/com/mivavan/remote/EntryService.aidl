package com.mivavan.remote;

import com.mivavan.remote.EntryStream;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.model.RemoteEntry;

/** A plugin's entries, as the explorer reaches them. Failures come back in error. */
interface EntryService {
	RemoteEntry create(String path, inout RemoteError error);
	RemoteEntry isExist(String path, inout RemoteError error);
	RemoteEntry getParent(in RemoteEntry entry, inout RemoteError error);
	List<RemoteEntry> getChilds(in RemoteEntry entry, inout RemoteError error);
	EntryStream getEntryStream(inout RemoteError error);
	void delete(in RemoteEntry entry, inout RemoteError error);
	void renameTo(in RemoteEntry entry, String newName, inout RemoteError error);
	void createNewFile(in RemoteEntry entry, String newFileName, inout RemoteError error);
	void createNewDirectory(in RemoteEntry entry, String newDirName, inout RemoteError error);
	void excute(in RemoteEntry entry, String mimeType, int viewType, inout RemoteError error);
}
