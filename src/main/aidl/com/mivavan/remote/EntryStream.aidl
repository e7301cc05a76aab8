package com.mivavan.remote;

import com.mivavan.remote.RemoteError;
import com.mivavan.remote.model.RemoteEntry;

/** Pages through the children of one folder: open, read until a short page, close. */
interface EntryStream {
	void open(in RemoteEntry entry, inout RemoteError error);
	List<RemoteEntry> read(int max, inout RemoteError error);
	void close(inout RemoteError error);
}
