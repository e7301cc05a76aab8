/*
 * Maps the three DIDL node kinds to numeric codes, lowercase names and scheme prefixes built by
 * appending the name to the UPnP protocol scheme. getType(int) and parse both fall back to ROOT
 * for anything they do not recognise.
 */
package com.mivavan.remote.upnp;

import com.mivavan.remote.profile.ProtocolType;

public enum DIDLType {
	ROOT(0, "root"), CONTAINER(1, "container"), ITEM(2, "item");

	private int mType;
	private String mName;

	DIDLType(int type, String name){
		mType=type;
		mName=name;
	}

	public String getScheme() {
		return ProtocolType.UPNP.getScheme() + mName;
	}

	@Override
	public String toString() {
		return mName;
	}

	/**
	 * Any code other than 1 or 2, e.g. 0 or 7, yields ROOT.
	 */
	public static DIDLType getType(int type) {
		DIDLType t = DIDLType.ROOT;
		switch (type) {
			case 1:
				t= DIDLType.CONTAINER;
				break;
			case 2:
				t= DIDLType.ITEM;
				break;
		}
		return t;
	}

	public int getType() {
		return mType;
	}

	/**
	 * Accepts either a bare name, matched case-insensitively, or a path starting with the kind's
	 * scheme. CONTAINER is tested before ITEM, and any other string, including "root", gives ROOT.
	 * A null name throws NullPointerException.
	 */
	public static DIDLType parse(String name) {
		DIDLType type;
		if (name.equalsIgnoreCase(CONTAINER.toString()) || name.startsWith(CONTAINER.getScheme() )) {
			type= DIDLType.CONTAINER;
		}
		else if (name.equalsIgnoreCase(DIDLType.ITEM.toString()) || name.startsWith(ITEM.getScheme() )) {
			type= DIDLType.ITEM;
		} else {
			type= DIDLType.ROOT;
		}
		return type;
	}
}
