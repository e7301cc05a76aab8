/*
 * Wraps one java.io.File as a local entry and answers the metadata queries live from that File.
 * The constructors store the File and, only if it exists at that moment, record the modified time,
 * a three-character permission string and the FileType. A missing path keeps LocalEntry's
 * defaults: a null time, an empty permission and a null type. getParent and getChilds create new
 * instances for neighbouring paths.
 */
package com.mivavan.explorercore.fs.local;

import android.text.TextUtils;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lite descendant of explorer entry using low level io on local storage
 * 
 */
public class LocalEntryLite extends LocalEntry {
	private File mFile;

	/**
	 * Create a entry based on local path
	 */
	public LocalEntryLite(String path) {
		parse(new File(path));
	}

	/**
	 * Create a entry based on File
	 * 
	 * @param f the local file
	 */
	public LocalEntryLite(File f) {
		parse(f);
	}

	private void parse(File f) {
		// Must be set first, since isDirectory, canRead and canWrite below read mFile.
		mFile = f;
		if (f.exists()) {
			mModifiedTime = DATE_FORMAT.format(new Date(mFile.lastModified()));
			// Kind, read and write flags: a readable, writable directory gives "drw", and a
			// readable, read-only file gives "-r-".
			mPermission = (isDirectory() ? "d" : "-") + (canRead() ? "r" : "-")
					+ (canWrite() ? "w" : "-");
			mFileType = FileType.getType(this);
		}
	}

	@Override
	public String getName() {
		return mFile.getName();
	}

	@Override
	public String getPath() {
		return mFile.getPath();
	}

	@Override
	public String getParentPath() {
		return mFile.getParent();
	}

	@Override
	public ExplorerEntry getParent() {
		// File.getParent() is null for "/" or a bare name, so getParent returns null there:
		// "/sdcard" gives "/", and "/" gives null.
		return !TextUtils.isEmpty(getParentPath()) ? new LocalEntryLite(getParentPath())
				: null;
	}

	@Override
	public long getLastModifiedTimeL() {
		return mFile.lastModified();
	}

	@Override
	public long getSize() {
		// File.length() is 0 for a missing path; for a directory its value is not defined.
		return mFile.length();
	}

	@Override
	public File getFile() {
		return mFile;
	}

	@Override
	public boolean canRead() {
		return mFile.canRead();
	}

	@Override
	public boolean canWrite() {
		return mFile.canWrite();
	}

	@Override
	public boolean isFile() {
		return mFile.isFile();
	}

	@Override
	public boolean isDirectory() {
		return mFile.isDirectory();
	}

	@Override
	public boolean isHidden() {
		return mFile.isHidden();
	}

	@Override
	public boolean isLink() {
		// Never a link, so getActions never takes its link branch for this class.
		return false;
	}

	@Override
	public ExplorerEntry getSrcLink() {
		return null;
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.FILE;
	}

	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException {
		ArrayList<ExplorerEntry> list = new ArrayList<ExplorerEntry>();
		File[] files = mFile.listFiles();
		// listFiles() returns null for unreadable or non-directory paths
		if (files == null)
			return list;
		for (File f : files) {
			list.add(new LocalEntryLite(f));
		}
		return list;
	}

	@Override
	public boolean isPhysicallyExist() {
		return mFile.exists();
	}

}
