/*
 * Models one WebDAV resource as a RemoteEntry. Its fields are filled either by resolving a URL or
 * from one response of a parent folder's listing. The URL constructor handles two cases: the root,
 * and a profile URL that the server does not list, both become a synthetic readable and writable
 * directory. For any other URL it lists the parent through the shared WebDavConn singleton and
 * parses the matching response. Static helpers accept any RemoteEntry so the binder stub can reuse
 * them, and the instance overrides delegate to those helpers.
 */
package com.mivavan.remote.webdav;

import android.text.TextUtils;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.profile.ProtocolType;
import com.mivavan.remote.util.L;
import com.mivavan.remote.webdav.Util.WebDavUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertySet;
import org.apache.jackrabbit.webdav.property.DefaultDavProperty;

public class WebDavEntry extends RemoteEntry {

	/**
	 * Parses the HTTP-date text of getlastmodified; one formatter is shared by every entry, and
	 * parse sets it to GMT before each use.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);

	/**
	 * Any failure, including a resource that cannot be found, is caught here and leaves the entry
	 * with type INDEFINITY and mPhysicallyExist false, so callers test isPhysicallyExist instead
	 * of catching.
	 */
	public WebDavEntry(String url, boolean createConnect) throws IOException {
		super(url);
		try {
			if(createConnect) WebDavConn.getInstance().createWebDavConn(url, false);
			getEntry(url);
		} catch (Exception e) {
			L.e(getClass(), e);
			mBasicType = FileType.INDEFINITY;
			mPhysicallyExist = false;
		}
	}

	/**
	 * Built by listChilds for each response of a listing; parentUrl is the folder that was listed,
	 * so no further request is made.
	 */
	private WebDavEntry(MultiStatusResponse res, String parentUrl) throws IOException {
		super(parentUrl);
		mParent = parentUrl;
		parse(res);
	}

	/**
	 * Writes its result into the fields and returns null. The order is: an invalid URL fails, the
	 * root becomes a synthetic folder, a name found in the parent listing is parsed, and an
	 * unmatched profile URL becomes a synthetic folder. Anything else throws
	 * FileNotFoundException.
	 */
	private MultiStatusResponse getEntry(String _url) throws MalformedURLException, Exception {
		URL url = new URL(_url);

		if (WebDavUtil.isInvalid(url)) {
			throw (new FileNotFoundException("can't create WebDav entry"));
		}
		mParent = WebDavUtil.getParentPath(_url);
		if (WebDavUtil.isRoot(url)) {
			parse();
		} else {
			try {
				mName = WebDavUtil.getFilename(url);

				// Listing errors are swallowed on purpose so that a profile URL can still fall
				// back to the synthetic folder below.
				List<MultiStatusResponse> resps = WebDavConn.getInstance().listWebDavResource(mParent);
				for (MultiStatusResponse entry : resps) {
					if (mName.equals(getNameFromResponse(entry))) {
						parse(entry);
						return null;
					}
				}
			} catch (Throwable e) {
			}
			/* if path is not combined with a profile. */
			if (!WebDavUtil.isProfile(url)) {
				throw (new FileNotFoundException("can't create WebDav entry"));
			}
			parse();
		}
		return null;

	}

	/**
	 * Fills the fields as an existing directory without asking the server, then cuts mParent at
	 * the last "&isProfile=true" marker, which drops the marker and everything after it.
	 */
	private void parse() {
		mPermission = "d--";
		mBasicType = FileType.DIRECTORY;
		mFileType = FileType.getType(this);
		mPhysicallyExist = true;
		mCanRead = true;
		mCanWrite = true;
		mParent = mParent.substring(0, mParent.lastIndexOf("&isProfile=true"));
	}

	/** return name of the virtual file from href containing in MultiStatusResponse. */
	private String getNameFromResponse(MultiStatusResponse resp) {
		// Takes the last segment of the href. For example, "/dav/docs/" loses its trailing slash
		// and becomes "docs". An href of "/" becomes "" and gives "".
		String path = resp.getHref();
		String s = "";
		try {
			if (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			s = path.substring(path.lastIndexOf('/') + 1);
		} catch (StringIndexOutOfBoundsException ex) {
			L.e(String.format("Failed to parse name from path %s", path));
		}
		return s;
	}

	@SuppressWarnings("unchecked")
	private void parse(MultiStatusResponse entry) throws IOException {

		// Only properties returned with status 200 are read; size and date below come from this
		// set.
		DavPropertySet props = entry.getProperties(HttpStatus.SC_OK);

		if (entry != null) {

			mName = getNameFromResponse(entry);

			/** A trailing slash in the href marks a folder. */
			mPermission = entry.getHref().endsWith("/") ? "d--" : "---";
			// mPath is built from the still-encoded name; a directory gets a trailing slash in the
			// case below.
			mPath = WebDavUtil.getPath(mParent, mName);

			/** by permission */
			switch (mPermission.charAt(0)) {
			case '-':
				mBasicType = FileType.FILE;
				break;
			case 'd':
				mBasicType = FileType.DIRECTORY;
				mPath = WebDavUtil.getPath(mParent, mName + "/");
				break;
			case 'l':
				mBasicType = FileType.LINK;
				break;
			default:
				mBasicType = FileType.INDEFINITY;
				break;
			}

			// Decoding happens after mPath is built, so the path keeps its encoded form while
			// mName becomes readable. A "+" is first turned into "%2B" so it survives as a plus:
			// "a+b%20c" becomes "a%2Bb%20c" and then "a+b c".
			mName = URLDecoder.decode(mName.replace("+", "%2B"));
			mCanRead = true;
			mCanWrite = true;
			/** will show size just if it's File. */
			if (isFile()) {
				mSize = getContentLength(props);
			}

			// Holds the raw header text, or "" when the property is missing.
			mModifiedTime = getLastModified(props);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			try {
			    // On success mMDatetime gets epoch milliseconds and the text is reformatted with
			    // DATE_FORMAT. On ParseException, for example when the text is empty, the raw text
			    // stays and mMDatetime is unchanged.
			    Date date = format.parse(mModifiedTime);
                mMDatetime = date.getTime();
                mModifiedTime = DATE_FORMAT.format(date);
            } catch (ParseException e) {
            }
			
			// Tested on the decoded name, so an encoded leading dot still counts as hidden.
			mIsHidden = mName.startsWith(".");
			mFileType = FileType.getType(this);
			mPhysicallyExist = true;
		} else {
			mFileType = FileType.INDEFINITY;
			mPhysicallyExist = false;
		}

	}

	/**
	 * @return size of resource
	 */
	@SuppressWarnings("unchecked")
	long getContentLength(DavPropertySet props) {
		// Returns 0 when the property is absent or empty.
		DefaultDavProperty<String> properties = (DefaultDavProperty<String>) props.get(DavPropertyName.GETCONTENTLENGTH);
		// Text that is not numeric makes parseLong throw NumberFormatException, which passes out
		// of parse.
		if (properties != null) {
			String value = properties.getValue();
			if (!TextUtils.isEmpty(value))
				return Long.parseLong(value);
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	String getLastModified(DavPropertySet props) {
		DefaultDavProperty<String> properties = (DefaultDavProperty<String>) props.get(DavPropertyName.GETLASTMODIFIED);
		return properties != null ? properties.getValue() : "";
	}

	@Override
	public ExplorerEntry getParent() throws IOException {
		// Resolves the parent through the static helper, passing this entry's scheme as the
		// top-level marker.
		return WebDavEntry.getParent(this, mProtocolType.getScheme());
	}

	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException {
		return getChilds(this);
	}
	
	/**
	 * Static so the binder stub can list children of a plain RemoteEntry that arrives over IPC.
	 */
	public static ArrayList<ExplorerEntry> getChilds(RemoteEntry entry) throws IOException{
		if (!entry.isDirectory()) {
			throw new IOException("not a directory.");
		} else {
			return listChilds(entry.getPath());
		}
	}

	/**
	 * The listing also returns the folder itself, which is skipped by comparing the path of its
	 * href with the folder's path plus a trailing slash. Any failure is logged and rethrown as
	 * RemoteServiceException with code Integer.MAX_VALUE.
	 */
	private static ArrayList<ExplorerEntry> listChilds(String path) throws IOException {
		ArrayList<ExplorerEntry> childs = new ArrayList<ExplorerEntry>();

		try {

			List<MultiStatusResponse> resps = WebDavConn.getInstance().listWebDavResource(path);
			MultiStatusResponse entry = null;
			for (Iterator<MultiStatusResponse> i = resps.iterator(); i.hasNext();) {
				entry = i.next();
				String newpath = WebDavUtil.getPath(path);
				if (!newpath.endsWith("/")) {
					newpath += "/";
				}
				String itself = entry.getHref();
				// Servers may send absolute hrefs; those are cut down to their URL path so they
				// compare with newpath.
				if (itself.startsWith(ProtocolType.HTTPS.getScheme())) {
					URL url = new URL(itself);
					itself = url.getPath();
				}
				if (itself.startsWith(ProtocolType.HTTP.getScheme())) {
					URL url = new URL(itself);
					itself = url.getPath();
				}

				// skip the listed folder itself
				if (!newpath.equals(itself)) {
					childs.add(new WebDavEntry(entry, path));
				}
			}

			return childs;
		} catch (Exception e) {
			L.e(WebDavEntry.class, e);
			throw new RemoteServiceException(e.getMessage(), Integer.MAX_VALUE);
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Always reads from offset 0.
		return WebDavConn.getInstance().getInputStream(getPath(), 0L);
	}

	@Override
	public void delete() throws IOException {
		WebDavEntry.delete(this);
	}

	@Override
	public void renameTo(String newName) throws IOException {
		WebDavEntry.rename(this, newName);
	}

	@Override
	public void createNewDirectory(String newFileName) throws IOException {
		createNewDirectory(this, newFileName);
	}

	@Override
	public void mkdirs() throws IOException {
		// Creates each missing level in turn. For example, the path "/a/b" splits into "", "a" and
		// "b". The empty first part only adds "/", then "/a/" and "/a/b/" are each resolved with
		// the original query and created when absent. Afterwards getEntry refreshes this entry's
		// fields.
		URL url = new URL(getPath());
		String path = url.getPath();
		String[] arrs = path.split("/");
		path = "";
		for (String str : arrs) {
			path += str + "/";
			if (TextUtils.isEmpty(str)) {
				continue;// for root case
			}
			WebDavEntry entry = new WebDavEntry(url.getProtocol() + "://" + url.getAuthority() + path + "?" + url.getQuery(), false);
			if (!entry.isPhysicallyExist() && !WebDavConn.getInstance().mkdir(entry.getPath())) {
				throw new IOException("can't create directory.");
			}
		}

		// get new file to update it information
		try {
			getEntry(getPath());
		} catch (Exception e) {
			L.e(getClass(), e);
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public void createNewFile(String newFileName) throws IOException {
		createNewFile(this, newFileName);
		
	}
	
	@Override
	public boolean isPhysicallyExist() {
		return mPhysicallyExist;
	}

	/**
	 * Returns null when the parent path is just the scheme, meaning the entry is at the top.
	 */
	public static RemoteEntry getParent(RemoteEntry entry, String scheme) throws IOException {
		String parentPath = entry.getParentPath();
		return (!parentPath.equals(scheme)) ? new WebDavEntry(parentPath, false) : null;
	}

	public static void delete(RemoteEntry entry) throws IOException {
		// A false result from the connection becomes an IOException.
		if (!WebDavConn.getInstance().deleteRemote(entry.getPath())) {
			throw new IOException("can't delete.");
		}
	}

	public static void rename(RemoteEntry entry, String newName) throws HttpException, IOException {
		// The new name is URL-encoded, a space as %20, and the target stays in the same parent.
		if (!WebDavConn.getInstance().renameto(entry.getPath(), WebDavUtil.getPath(entry.getParentPath(), URLEncoder.encode(newName).replace("+", "%20")))) {
			throw new IOException("can't rename.");
		}
	}

	/**
	 * Encodes the name like rename does, so "My Docs" becomes "My+Docs" and then "My%20Docs"
	 * before it is appended to this folder's path.
	 */
	public static void createNewDirectory(RemoteEntry entry, String newDirName) throws IOException {
		if (!entry.isDirectory()) {
			throw new IOException("Current file is not directory");
		}
		if (!WebDavConn.getInstance().mkdir(WebDavUtil.getPath(entry.getPath(), URLEncoder.encode(newDirName).replace("+", "%20")))) {
			throw new IOException("can't create directory.");
		}
	}
	
	/**
	 * Every call throws; creating files is not offered over WebDAV here.
	 */
	public static void createNewFile(RemoteEntry entry, String newFileName) throws IOException {
		//dont support
		throw new IOException("don't support this action.");
		
	}
	
}
