/*
 * Holds one lazily created wrapper per ProtocolType. Each wrapper keeps an untyped service object
 * and a connected flag for that protocol; callers set and read both.
 */
package com.mivavan.remote;

import com.mivavan.remote.profile.ProtocolType;

import java.util.HashMap;

public final class EntryServiceWrapper {

	private static HashMap<ProtocolType, EntryServiceWrapper> instances = new HashMap<ProtocolType, EntryServiceWrapper>();

	private EntryServiceWrapper() {
	}

	/**
	 * The class lock makes check-then-insert atomic, so concurrent callers for one protocol get
	 * the same instance.
	 */
	public static EntryServiceWrapper getInstance(ProtocolType protocol) {
		synchronized (EntryServiceWrapper.class) {
			EntryServiceWrapper retVal = instances.get(protocol);
			if (retVal == null) {
				retVal = new EntryServiceWrapper();
				instances.put(protocol, retVal);
			}
			return retVal;
		}
	}

	private Object mEntryService = null;

	public void setEntryService(Object entryService) {
		mEntryService = entryService;
	}

	public Object getEntryService() {
		return mEntryService;
	}

	private boolean mConnected = false;

	public void setConnected(boolean connected) {
		mConnected = connected;
	}

	public boolean isConnected() {
		return mConnected;
	}

}
