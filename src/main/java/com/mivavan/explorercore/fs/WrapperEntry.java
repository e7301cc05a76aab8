/*
 * Forwards every entry query and operation shown here to one held ExplorerEntry, so a subclass can
 * change a few behaviors by overriding them while the rest act on the wrapped entry. The
 * constructor strips one level of wrapping and rejects a missing source, so the forwarding methods
 * can call mEntry without a null check. Results such as parents, children and streams come
 * straight from the inner entry and are not rewrapped.
 */
package com.mivavan.explorercore.fs;

import android.content.Context;

import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.PropertiesProvider;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * This class wrap another logic entry
 */
public abstract class WrapperEntry extends LogicEntry {

	/**
	 * The entry all calls are forwarded to; the constructor sets it and guarantees it is non-null,
	 * unless a subclass later reassigns it.
	 */
	protected ExplorerEntry mEntry;
	
	/**
	 * Throws IOException instead of accepting a null source, both when the source itself is null
	 * and when it is a wrapper whose inner entry is null.
	 */
	protected WrapperEntry(Context context, ExplorerEntry sourceEntry) throws IOException {
		super(context);
		// never wrap a wrapper: keep the underlying entry instead
		if(sourceEntry instanceof WrapperEntry) {
			// Example: given wrapper W holding file F, the new wrapper stores F, so its calls skip
			// W's overrides and reach F directly; only one level is unwrapped.
			mEntry = ((WrapperEntry)sourceEntry).mEntry;
		} else {
			mEntry = sourceEntry;
		}
		if(mEntry == null) {
			throw new IOException("Wrapper source entry cannot be null");
		}
	}
	
	/**
	 * Returns the inner entry itself, bypassing any behavior a subclass adds in its overrides.
	 */
	public ExplorerEntry getEntry() {
		return mEntry;
	}
	
	@Override
	public String getName() {
		return mEntry.getName();
	}

	@Override
	public String getDisplayName() {
		return mEntry.getDisplayName();
	}

	@Override
	public String getPath() {
		return mEntry.getPath();
	}

	@Override
	public String getDisplayPath() {
		return mEntry.getDisplayPath();
	}

	@Override
	public String getParentPath() {
		return mEntry.getParentPath();
	}

	/**
	 * Returns the inner entry's parent as is; it is not wrapped, so navigating upward leaves this
	 * wrapper's behavior behind.
	 */
	@Override
	public ExplorerEntry getParent() throws IOException {
		return mEntry.getParent();
	}

	@Override
	public String getLastModifiedTime() {
		return mEntry.getLastModifiedTime();
	}

	@Override
	public long getLastModifiedTimeL() {
		return mEntry.getLastModifiedTimeL();
	}

	@Override
	public boolean canRead() {
		return mEntry.canRead();
	}

	@Override
	public boolean canWrite() {
		return mEntry.canWrite();
	}

	@Override
	public FileType getType() {
		return mEntry.getType();
	}

	@Override
	public boolean isLink() {
		return mEntry.isLink();
	}

	@Override
	public boolean isFile() {
		return mEntry.isFile();
	}

	@Override
	public boolean isDirectory() {
		return mEntry.isDirectory();
	}

	@Override
	public boolean isHidden() {
		return mEntry.isHidden();
	}

	@Override
	public ExplorerEntry getSrcLink() {
		return mEntry.getSrcLink();
	}

	@Override
	public long getSize() {
		return mEntry.getSize();
	}

	@Override
	public String getPermission() {
		return mEntry.getPermission();
	}

	@Override
	public String getNameWithoutExtension() {
		return mEntry.getNameWithoutExtension();
	}

	@Override
	public String getExtension() {
		return mEntry.getExtension();
	}

	@Override
	public ArrayList<ExplorerEntry> getParents() throws IOException {
		return mEntry.getParents();
	}

	/**
	 * Children come back unwrapped, so a subclass that must present wrapped children has to
	 * override this.
	 */
	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException {
		return mEntry.getChilds();
	}

	@Override
	public boolean canBrowse() {
		return mEntry.canBrowse();
	}

	@Override
	public boolean isStable() {
		return mEntry.isStable();
	}

	@Override
	public boolean shouldPerformSort() {
		return mEntry.shouldPerformSort();
	}

	@Override
	public int getIconResId() {
		return mEntry.getIconResId();
	}

	@Override
	public String getMIMEStr() {
		return mEntry.getMIMEStr();
	}

	@Override
	public boolean shouldShowLoading() {
		return mEntry.shouldShowLoading();
	}

	/**
	 * Content reads and writes use the inner entry's streams directly.
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		return mEntry.getInputStream();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return mEntry.getOutputStream();
	}

	@Override
	public void excute(Context context) throws IOException {
		mEntry.excute(context);
	}

	@Override
	public void excute(Context context, String defMimeType) throws IOException {
		mEntry.excute(context, defMimeType);
	}

	@Override
	public void send(Context context) {
		mEntry.send(context);
	}

	@Override
	public boolean thumbCreatable() {
		return mEntry.thumbCreatable();
	}

	@Override
	public ActionSet getActions(Context context) {
		return mEntry.getActions(context);
	}

	/**
	 * Delete, rename and the create methods below act on the inner entry; the wrapper adds nothing
	 * to them.
	 */
	@Override
	public void delete() throws IOException {
		mEntry.delete();
	}

	@Override
	public void renameTo(String newName) throws IOException {
		mEntry.renameTo(newName);
	}

	@Override
	public void createNewFile(String fileName) throws IOException {
		mEntry.createNewFile(fileName);
	}

	@Override
	public void createNewDirectory(String dirName) throws IOException {
		mEntry.createNewDirectory(dirName);
	}

	@Override
	public ProtocolType getProtocolType() {
		return mEntry.getProtocolType();
	}

	@Override
	public boolean isPhysicallyExist() {
		return mEntry.isPhysicallyExist();
	}

	@Override
	public void mkdirs() throws IOException {
		mEntry.mkdirs();
	}

	@Override
	public PropertiesProvider getPropertiesProvider(Context context) {
		return mEntry.getPropertiesProvider(context);
	}

}
