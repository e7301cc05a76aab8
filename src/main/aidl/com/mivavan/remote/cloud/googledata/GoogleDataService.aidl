package com.mivavan.remote.cloud.googledata;

import com.mivavan.remote.RemoteError;
import com.mivavan.remote.cloud.googledata.GoogleDataEntry;

/** The cloud plugin's entries, as the explorer reaches them. Failures come back in error. */
interface GoogleDataService {
	GoogleDataEntry create(String path, inout RemoteError error);
	GoogleDataEntry isExist(String path, inout RemoteError error);
	GoogleDataEntry getParent(in GoogleDataEntry entry, inout RemoteError error);
	List<GoogleDataEntry> getChilds(in GoogleDataEntry entry, inout RemoteError error);
	String getUrl(in GoogleDataEntry entry, inout RemoteError error);
	byte[] getThumbData(in GoogleDataEntry entry, inout RemoteError error);
	void delete(in GoogleDataEntry entry, inout RemoteError error);
	void renameTo(in GoogleDataEntry entry, String newName, inout RemoteError error);
	void createNewFile(in GoogleDataEntry entry, String newFileName, inout RemoteError error);
	void createNewDirectory(in GoogleDataEntry entry, String newDirName, inout RemoteError error);
}
