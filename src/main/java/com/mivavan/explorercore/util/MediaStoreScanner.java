/*
 * Asks the platform media scanner to index files under the external storage root. addPath filters
 * paths as they are added. performScan connects only when at least one path was kept. The connect
 * callback then queues every kept path, and the completion callback counts results so it can
 * disconnect after the last one. The static minimize helper separately shrinks a path list by
 * dropping entries that lie inside a listed directory.
 */
package com.mivavan.explorercore.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MediaStoreScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private MediaScannerConnection mMs;
	private ArrayList<String> mPaths;
	/**
	 * Counts scan callbacks received so far; onScanCompleted compares it with the number of queued
	 * paths to decide when to disconnect.
	 */
	private int mScanned;
	public final static String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	public static void scan(Context context, String path){
		// Scanning
		new MediaStoreScanner(context).addPath(path).performScan();
	}
	
	public static void scan(Context context, String root, String name){
		// Scanning
		new MediaStoreScanner(context).addPath(root, name).performScan();
	}
	
	public MediaStoreScanner(Context context) {
		mMs = new MediaScannerConnection(context, this);
		mPaths = new ArrayList<String>();
	}

	/**
	 * Keeps only non-empty absolute paths under SDCARD that name an existing regular file.
	 * Directories and missing files are dropped without notice.
	 */
	public MediaStoreScanner addPath(String path) {
		if(!TextUtils.isEmpty(path) 
				&& isOnSDCard(path) 
				&& new File(path).exists() 
				&& new File(path).isFile()){
			mPaths.add(path);
		}
		return this;
	}
	
	public MediaStoreScanner addPath(String root, String name) {
		return addPath(root + File.separatorChar + name);
	}
	
	public void performScan(){
		// With no paths, no scan is queued, so onScanCompleted would never run to disconnect;
		// connecting is therefore skipped.
		if(!mPaths.isEmpty()){
			mMs.connect();
		}
	}

	@Override
	public void onMediaScannerConnected() {
		for (String path : mPaths) {
			mMs.scanFile(path, null);
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// disconnects once every queued path is scanned
		if (++mScanned == mPaths.size())
			mMs.disconnect();
	}
	
	/**
	 * Example, where /a is a directory: ["/a", "/a/b.txt", "/c.txt"] is corrected to "/a/" and
	 * then sorted to "/a/", "/c.txt", "/a/b.txt". "/a/b.txt" starts with the earlier directory
	 * "/a/", so it is removed, leaving two paths.
	 */
	public static ArrayList<String> minimize(ArrayList<String> paths){
		ArrayList<String> result = new ArrayList<String>();
		for(String path : paths) {
		  result.add(correct(path));
		}
		result = sortLength(result);
		for(int i = result.size() - 1; i >= 0; i--){
			String path1 = result.get(i);
			boolean removable = false;
			for(int j = i - 1; j >= 0; j--){
				String path2 = result.get(j);
				// Only entries ending in a separator act as containers. correct adds that
				// separator to existing directories, so a file path never removes another path.
				if(isDirectory(path2)){
					if(path1.startsWith(path2)){
						removable = true;
						break;
					}
				}
			}
			if(removable){
				result.remove(i);
			}
		}
		return result;
	}

	private static String correct(String path) {
		File file = new File(path);
		if(file.isDirectory() && lastChar(path) != '/'){
			return path + '/';
		}
		return path;
	}

	private static ArrayList<String> sortLength(ArrayList<String> paths){
		Collections.sort(paths, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				// Ordering by length puts any containing directory before the paths inside it,
				// which lets the inner loop look only at earlier entries.
				return lhs.length() - rhs.length();
			}
		});
		return paths;
	}
	
	private static boolean isDirectory(String path){
		return lastChar(path) == File.separatorChar;
	}
	
	private static char lastChar(String s){
		return TextUtils.isEmpty(s) ? 0 : s.charAt(s.length() - 1);
	}
	
	public static boolean isOnSDCard(String path) {
		return !TextUtils.isEmpty(path) && path.charAt(0) == File.separatorChar && path.startsWith(SDCARD);
	}
}
