/*
 * Pulls fields out of a flat entry string tagged with the &name:, &size:, &parent: and &url:
 * markers, where the parent field holds another whole entry string. getName, getParent and getUrl
 * each cut the text between two markers and map an empty or "null" result to a blank. parentName
 * walks the nested parents recursively to build a slash path, and parentDisplay puts that path
 * behind a fixed scheme.
 */
package com.mivavan.remote.upnp;

import android.text.TextUtils;

public class Utils {

	public static String STRNAME = "&name:", STRSIZE = "&size:",
			STRPARENT = "&parent:", STRURL = "&url:";

	public static String getName(String value) {
		int indexStart = value.indexOf(Utils.STRNAME);
		int indexEnd = value.indexOf(Utils.STRSIZE);
		String name = "";
		// A marker at index 0 is treated as missing, so a field is read only when some text comes
		// before its marker.
		if (indexStart > 0 && indexEnd > indexStart)
			name = value.substring(indexStart, indexEnd).replace(
					Utils.STRNAME, "");
		if (name.equals("null") || TextUtils.isEmpty(name))
			name = "";
		return name;
	}

	public static String getParent(String value) {
		int indexStart = value.indexOf(Utils.STRPARENT);
		int indexEnd = value.lastIndexOf(Utils.STRURL);
		String parent = null;
		if (indexStart > 0 && indexEnd > indexStart)
			parent = value.substring(indexStart, indexEnd).replaceFirst(
					Utils.STRPARENT, "");
		if (parent == null || parent.equals("null") || TextUtils.isEmpty(parent))
			parent = null;
		return parent;
	}

	public static String getUrl(String value) {
		int indexStart = value.lastIndexOf(Utils.STRURL);
		String url = null;
		if (indexStart > 0)
			url = value.substring(indexStart).replace(Utils.STRURL, "");
		if (url == null || url.equals("null") || TextUtils.isEmpty(url))
			url = null;
		return url;
	}

	public static String parentDisplay(String value) {
		String tempName = Utils.parentName(value, "");
		return "mivavan://windowsmediashared/" + tempName;
	}

	public static String parentName(String value, String name) {
		if (!value.contains(Utils.STRPARENT) || !value.contains(Utils.STRURL))
			return name;
		String temp = Utils.getParent(value);
		// a parent serialized as "null" ends the walk
		if (temp == null)
			return name;
		String sParent = Utils.getName(temp);
		if (!TextUtils.isEmpty(sParent))
			sParent += "/" + name;
		else
			sParent = name;
		return Utils.parentName(temp, sParent);
	}
}
