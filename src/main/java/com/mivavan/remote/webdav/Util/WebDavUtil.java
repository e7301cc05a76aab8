/*
 * Builds and takes apart URL strings with java.net.URL: reading the path, appending a child name
 * to a directory path, stepping up to the parent directory and taking the last path segment. A
 * path counts as a directory when it ends in "/", and the root is exactly "/". All methods are
 * static and share no state.
 */
package com.mivavan.remote.webdav.Util;

import android.content.Context;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class WebDavUtil {

	public static final String SEPARATE = "/";
	public static final String ROOT = "/";

    public static String getPath(String url) throws MalformedURLException {
        URL uri = new URL(url);
        return uri.getPath();
    }

    /**
     * A slash is added to the old path first, so path "/a" with newPath "b" gives "/a/b". Without
     * an authority, newPath follows the scheme directly. The original query is appended after "?".
     */
    public static String getPath(String url, String newPath) throws MalformedURLException {
        URL uri = new URL(url);
        String oldPath = uri.getPath();

        if (!oldPath.endsWith(SEPARATE)) {
            oldPath += SEPARATE;
        }

        if (!TextUtils.isEmpty(uri.getAuthority())) {
            url = uri.getProtocol() + "://" + uri.getAuthority() + oldPath + newPath + "?" + uri.getQuery();
        } else {
            url = uri.getProtocol() + "://" + newPath + "?" + uri.getQuery();
        }

        return url;
    }
	
	/**
	 * For path "/a/b/", the trailing slash is dropped to give "/a/b", and the last slash at index
	 * 2 gives "/a/". For "/a", the slash is at index 0, so the result is the root "/".
	 */
	public static String getParentPath(String url) throws MalformedURLException {
		URL uri = new URL(url);
		url = "";
		String path = uri.getPath();

        // The root has no parent, so the result keeps only the protocol and the query.
        if (isRoot(path)) {
			url = uri.getProtocol() + "://?" + uri.getQuery();
            return url;
        }

        if (isDirectoryPath(path)) {
			path = path.substring(0, path.length() - 1);
        }
        int index = path.lastIndexOf(SEPARATE);
		if (index > 0) {
			url += path.substring(0, index) + SEPARATE;
        } else {
			url += ROOT;
		}

		url = uri.getProtocol() + "://" + uri.getAuthority() + url + "?" + uri.getQuery();
		return url;
	}



    public static boolean isRoot(String path) {
        return ROOT.equals(path);
    }

    public static boolean isDirectoryPath(String path) {
        return path.endsWith(SEPARATE);
    }
	
	/**
	 * True when the full URL form, query included, ends with the text "true".
	 */
	public static boolean isProfile(URL uri) {
		String url = uri.toExternalForm();
		return url.endsWith("true");
	}

	public static boolean isRoot(URL uri) {
		return ROOT.equals(uri.getPath());
	}

	public static boolean isInvalid(URL uri) {
		return TextUtils.isEmpty(uri.getAuthority());
	}
		
	public static void registerHandler(Context context) {
	}	
		
	
	/**
	 * A trailing slash is removed first, so "/a/b/" yields "b". If there is no slash, lastIndexOf
	 * gives -1 and the whole path is returned.
	 */
	public static String getFilename(URL uri) {
		String path = uri.getPath();
		if (path.endsWith(SEPARATE)) {
			path = path.substring(0, path.length() - 1);
		}
		int index = path.lastIndexOf(SEPARATE);
		
		return path.substring(index + 1);
	}
	
	/**
	 * Returns the protocol, authority and path of the url, without its query.
	 */
	public static String getDevUrl(String url) throws MalformedURLException {
		URL uri = new URL(url);
		url = uri.getProtocol() + "://" + uri.getAuthority() + uri.getPath();
		return url;
	}

}
