package com.mivavan.explorercore.util;

public class PathHelper {
	private String mScheme;
	private String mAuthenInfo;
	private String mHost;
	private String mPath;
	private String mQuery;
	
	public PathHelper(String path){
		parse(path);
	}
	
	/**
	 * Each parser call moves the shared position past what it read, so scheme, user info, host,
	 * path and query must be taken in exactly this order.
	 */
	private void parse(String path){
		LineParser parser = new LineParser(path);
		mScheme = parser.next("://", true);
		// user info is optional: only an '@' before the path ends it
		mAuthenInfo = path.matches("[^/]*://[^/]*@.*") ? parser.next('@', true) : null;
		mHost = parser.next('/');
		mPath = parser.next('?');
		if (!parser.isEnd()) {
			mQuery = parser.nextToEnd();
		} else
			mQuery = "";
	}
	
	public String getScheme() {
		return mScheme;
	}

	public String getAuthenInfo() {
		return mAuthenInfo;
	}

	public String getHost() {
		return mHost;
	}

	public String getPath() {
		return mPath;
	}

	public String getQuery() {
		return mQuery;
	}
	
	public String getPassword(){
		String pass = null;
		try{
			// Takes the second colon-separated field of the user info. Missing user info or a
			// missing colon throws, and the catch turns that into null.
			pass = mAuthenInfo.split(":")[1];
		}catch(Exception e){}
		return pass;
	}
	
	public String setPath(String path){
		mPath = '/' == path.charAt(0)? path : "/" + path;
		return toString();
	}
	
	public String peekPath(String path){
		String peekPath = '/' == path.charAt(0)? path : "/" + path;
		// Builds a URL for another path without changing mPath, and the current query is left out.
		return mScheme + "://" + mAuthenInfo + "@" + mHost + peekPath;
	}

	public String replaceExtension(String ext){
		// the first dot of the file name, not of a folder on the way
		int index = mPath.indexOf('.', mPath.lastIndexOf('/'));
		if(index != -1){
			mPath = mPath.substring(0, index);
		}
		// Example: path "/d/a.tar.gz" with "zip" becomes "/d/a.zip"; a name without a dot just has
		// ".zip" appended.
		mPath += "." + ext;
		return toString();
	}
	
	@Override
	public String toString() {
		return mScheme + "://" + (mAuthenInfo != null ? mAuthenInfo + "@" : "") + mHost + mPath + mQuery;
	}
	
	public static String union(String path, String name){
		// Exactly one slash ends up between the parts: "/a/" and "b", or "/a" and "b", both give
		// "/a/b".
		if(path.charAt(path.length() -1) == '/')
			return path + name;
		return path + "/" + name;
	}
	
	public static String getQuery(String url){
		int index = url.indexOf('?');
		// Returns the text before the '?', so "h/p?x" gives "h/p". A URL without '?' gives null.
		return index != -1? url.substring(0, index) : null;
	}
}
