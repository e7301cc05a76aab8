package com.mivavan.remote.upnp;

import com.mivavan.remote.RemoteError;
import com.mivavan.remote.upnp.UPnPEntry;

/** A media server's entries, as the explorer reaches them. */
interface UPnPEntryService {
	UPnPEntry create(String path);
	UPnPEntry isExist(String path, inout RemoteError error);
	UPnPEntry getParent(in UPnPEntry entry, inout RemoteError error);
	List<UPnPEntry> getChilds(in UPnPEntry entry, inout RemoteError error);
}
