/*
 * Writes bitmaps or raw bytes to files in the app's external cache directory. Files are named from
 * the current time in milliseconds unless a name is given. Each writer deletes any existing file
 * of that name before writing. createNewCache only creates an empty timestamped file for the
 * caller to fill.
 */
package com.mivavan.explorercore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class CacheUtils {

	public static File genCache(Context context, Bitmap data) throws IOException {
		// Two calls in the same millisecond produce the same name, so the second write replaces
		// the first file.
		String filename = String.format("%d.tmp", Calendar.getInstance().getTimeInMillis());
		return genCache(context, data, filename);
	}

	public static File genCache(Context context, byte[] data) throws IOException {
		String filename = String.format("%d.tmp", Calendar.getInstance().getTimeInMillis());
		return genCache(context, data, filename);
	}

	public static File genCache(Context context, Bitmap data, String filename) throws IOException {
		File file = new File(getCacheDir(context), filename);
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so compress ignores the quality value 80 here.
		data.compress(Bitmap.CompressFormat.PNG, 80, out);
		out.close();
		return file;
	}

	public static File genCache(Context context, byte[] data, String filename) throws IOException {
		File file = new File(getCacheDir(context), filename);
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
			out.flush();
		} finally {
			out.close();
		}
		return file;
	}

	static public File getCacheDir(Context context) {
		File cacheDir;
		// From API 8 the platform's external cache directory is used, and it can be null when
		// external storage is unavailable. Older versions build the same
		// Android/data/<package>/cache path by hand and create it if it is missing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			cacheDir = context.getExternalCacheDir();
		} else {
			cacheDir = new File(Environment.getExternalStorageDirectory(), String.format("Android/data/%s/cache/",
				context.getPackageName()));
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		}
		return cacheDir;
	}

	public static File createNewCache(Context context, String ext) throws IOException {
		long timestamp = Calendar.getInstance().getTimeInMillis();
		// At time 123 with ext "jpg" the name is "c_123_jpg". No dot is inserted, so the caller
		// includes one in ext if it wants one.
		String fileName = String.format("c_%d_%s", timestamp, ext);
		File file = new File(getCacheDir(context), fileName);
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		return file;
	}
}
