/*
 * Static helpers for the explorer: a scratch cache file, name and extension parsing, MIME lookup,
 * image bounds, duration text, package checks and launching, display paths and names for remote
 * URLs without credentials or queries, parent paths, search patterns and layout params. The URL
 * helpers rely on ProtocolType.createProtocol to choose a case and on PathHelper to split Google
 * and Box URLs.
 */
package com.mivavan.explorercore.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;

import com.mivavan.explorercore.CoreApplication;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Pattern;

public class MiscUtils {
	public static final String SEPARATE = "/";

	public static File createEmptyCacheFile() throws IOException {
		try {
			// The name is always "temp", so each call deletes and recreates the file from the
			// previous call.
			File file = new File(CoreApplication.getCacheDirPath(), "temp");
			if (file.exists())
				file.delete();
			file.createNewFile();
			return file;
		} catch (Exception ex) {
			throw new IOException(ex.getMessage());
		}
	}

	public static String removeExtension(String name) {
		// The name is cut at the last dot, so "a.tar.gz" gives "a.tar"; a name without a dot comes
		// back unchanged.
		int index = name.lastIndexOf('.');
		if (index != -1) {
			return name.substring(0, index);
		} else {
			return name;
		}
	}

	public static int[] getBitmapSize(ExplorerEntry file) {
		try {
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Only the header is decoded, so no pixel memory is allocated; the decoder just fills
			// outWidth and outHeight.
			option.inJustDecodeBounds = true;
			try {
				if (file instanceof ExplorerEntry) {
					// The header is read through the entry's own stream, which is closed
					// afterwards. Any exception while opening or decoding makes the method return
					// null.
					InputStream input = file.getInputStream();
					try {
						BitmapFactory.decodeStream(input, null, option);
					} finally {
						input.close();
					}
				} else {
					BitmapFactory.decodeFile(file.getPath(), option);
				}
			}catch (Exception e){
				return null;
			}
			return new int[] { option.outWidth, option.outHeight };
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		return null;
	}

	public static String formatTimeDuration(long duration) {
		if (duration == 0)
			return "00:00";
		// Example: 3725000 ms becomes 3725 s, which is 1 h, 2 min and 5 s, printed as "1:02:05".
		// Under an hour only minutes and seconds are shown, so 65000 gives "01:05".
		duration /= 1000;
		int hours = (int) (duration / 3600);
		duration %= 3600;
		int minutes = (int) (duration / 60);
		int second = (int) (duration % 60);
		if (hours > 0)
			return String.format("%d:%02d:%02d", hours, minutes, second);
		return String.format("%02d:%02d", minutes, second);
	}

	public static String getMimeType(String file) {
		String ext = getExtension(file).toLowerCase();
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		String mimeType = mime.getMimeTypeFromExtension(ext);
		if (TextUtils.isEmpty(mimeType)) {
			if (ext.equals("flv"))
				mimeType = "video/x-flv";
			if (TextUtils.isEmpty(mimeType))
				mimeType = "*/*";
		}
		return mimeType;
	}

	public static String getExtension(String file) {
		if (TextUtils.isEmpty(file))
			return "";
		// "photo.JPG" gives "JPG". A leading dot, as in ".nomedia", or no dot at all gives "", and
		// "a." also gives "".
		int index = file.lastIndexOf(".");
		if (index != -1) {
			if (index == 0)
				return "";
			else
				return file.substring(index + 1);
		} else
			return "";
	}

	public static boolean existPackage(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean res = false;
		try {
			// A package that is not installed throws NameNotFoundException, which leaves res
			// false.
			PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
			if (pinfo != null)
				res = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return res;
	}

	public static void startActivityForPackage(Context context, String pkgName, String className)
		throws Exception
	{
		try {
			Intent intent = new Intent();
			intent.setClassName(pkgName, className);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Any failure to start the activity, not only a missing one, is wrapped in a checked
			// Exception for the caller.
			throw new Exception(e);
		} catch (Throwable e) {
			throw new Exception(e);
		}
	}

	public static String getDisplayPath(String url) {
		if (TextUtils.isEmpty(url))
			url = "";
		else {
			// SMB and Dropbox URLs only lose their credentials. The HTTP, FTP and SFTP family also
			// loses the query, and the whole string is then percent-decoded. Google and Box URLs
			// are rebuilt from PathHelper parts, with each path segment decoded and cut at any
			// '?'. Other protocols pass through unchanged.
			ProtocolType protocolType = ProtocolType.createProtocol(url);
			PathHelper pathHelper = null;
			switch (protocolType) {
			case SMB:
			case DROPBOX:
				url = removeAuthenInfo(url);
				break;
			case HTTP:
			case HTTPS:
			case FTP:
			case FTPS:
			case SFTP:
				url = removeAuthenInfoAndQuery(url);
				url = URLDecoder.decode(url);
				break;
			case GOOGLEDATA:
			case BOX:
				pathHelper = new PathHelper(url);
				String _path = pathHelper.getPath();
				if (!TextUtils.isEmpty(_path)) {
					String[] _paths = _path.split("/");
					StringBuilder paths = new StringBuilder();
					for (String p : _paths) {
						if (p.length() > 0)
							paths.append("/").append(URLDecoder.decode(p.split("\\?")[0]));
					}
					_path = paths.toString();
				}
				url = pathHelper.getScheme() + "://" + URLDecoder.decode(pathHelper.getHost()) + _path;
				break;
			}
		}
		return url;
	}

	private static String removeAuthenInfoAndQuery(String url) {
		int startIndex = url.indexOf('@');
		int endIndex = url.indexOf("://") + 3;
		// Only an '@' between "://" and the path counts as credentials, so an '@' elsewhere in the
		// string is left alone.
		if (startIndex != -1 && endIndex != -1 && endIndex <= startIndex && !url.substring(endIndex, startIndex).contains("/")) {
			url = url.substring(0, endIndex) + url.substring(startIndex + 1, url.length());
		}
		int queryIndex = url.indexOf('?');
		// queryIndex must be greater than 0, so a string starting with '?' keeps it.
		if (queryIndex > 0) {
			url = url.substring(0, queryIndex);
		}
		return url;
	}

	public static String getDisplayName(String url) {
		url = getDisplayPath(url);
		return getFilename(url);
	}

	public static String getPath(String url) throws MalformedURLException {
		URL _url = new URL(url);
		return _url.getPath();
	}

	public static String getFilename(String url) {

		// Example: "a/b.txt?x=1" gives "b.txt". A trailing slash is dropped first, so a folder URL
		// yields the folder's own name.
		int index = url.indexOf('?');
		if (index > 0)
			url = url.substring(0, index);
		if (url.endsWith("/"))
			url = url.substring(0, url.length() - 1);
		return url.substring(url.lastIndexOf("/") + 1);
	}

	public static String getParentPath(String url) throws MalformedURLException {
		String result = null;
		int index;
		switch (ProtocolType.createProtocol(url)) {
		default:
			index = url.indexOf('?');
			if (index > 0) {
				String query = url.substring(index);
				String _url = url.substring(0, index - 1);
				if (isDirectoryPath(url)) {
					_url = _url.substring(0, _url.length() - 1);
				}
				index = _url.lastIndexOf("/");
				_url = _url.substring(0, index) + "/";
				if (isInvalid(_url)) {
					result = null;
				} else {
					result = _url + query;
				}
				break;
			}
			// without a query the url is handled as a plain path
		case GOOGLEDATA:
		case BOX:
			if (isDirectoryPath(url)) {
				url = url.substring(0, url.length() - 1);
			}
			index = url.lastIndexOf("/");
			result = url.substring(0, index) + "/";
			// When the computed parent has no authority, as happens above the host level, there is
			// no parent and null is returned.
			if (isInvalid(result)) {
				result = null;
			}
			break;
		}

		return result;
	}

	public static boolean isDirectoryPath(String url) {
		return url.endsWith("/");
	}

	/**
	 * True when java.net.URL parses no authority; getParentPath uses this to stop at the root.
	 * Unparsable input throws MalformedURLException.
	 */
	public static boolean isInvalid(String url) throws MalformedURLException {
		URL _url = new URL(url);
		return TextUtils.isEmpty(_url.getAuthority());
	}

	public static String removeAuthenInfo(String url) {
		int startIndex = url.indexOf('@');
		int endIndex = url.indexOf("://") + 3;
		if (startIndex != -1 && endIndex != -1 && endIndex <= startIndex && !url.substring(endIndex, startIndex).contains("/")) {
			return url.substring(0, endIndex) + url.substring(startIndex + 1, url.length());
		}
		return url;
	}

	public static Pattern genPattern(String originalText) {
		// " foo  bar " becomes \b(?:\Qfoo\E|\Qbar\E)\b, matching either whole word
		// case-insensitively; each word is quoted, so it matches literally.
		originalText = originalText.replaceAll("^\\s+|\\s+$", "");
		String pattern = "\\b(?:" + Pattern.quote(originalText).replaceAll("\\s+", "\\\\E|\\\\Q") + ")\\b";
		return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
	}

	public static LinearLayout.LayoutParams genLayoutParams(int weight) {
		LinearLayout.LayoutParams params = null;
		// The constants WRAP_CONTENT and MATCH_PARENT both give a wrap-width child with weight 0.
		// Any other value is used as a weight on zero width, so 2 gives width 0 and weight 2, and
		// the child shares the leftover space by weight.
		switch (weight) {
		case LinearLayout.LayoutParams.WRAP_CONTENT:
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 0;
			break;
		case LinearLayout.LayoutParams.MATCH_PARENT:
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = 0;
			break;
		default:
			params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			params.weight = weight;
			break;
		}
		return params;
	}

	public static void trySleep(long delay) {
		try {
			// Interruption and every other throwable are swallowed, so the call may return before
			// the delay has passed.
			Thread.sleep(delay);
		} catch (Throwable e) {
		}
	}

	public static void tryClose(Cursor cursor) {
		if (cursor != null)
			cursor.close();
	}

	public static void tryClose(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (Exception ex) {
				// Ignore
			}
		}
	}

	public static String[] genArgs(Object... objs) {
		String[] result = new String[objs.length];
		for (int i = 0; i < objs.length; i++) {
			// Every element must be non-null, because calling toString on null throws
			// NullPointerException.
			result[i] = objs[i].toString();
		}
		return result;
	}

}
