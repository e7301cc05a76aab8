/*
 * Implements the operations of a local explorer entry on top of java.io.File and Android intents.
 * Subclasses supply the File itself and the metadata queries such as path, name, read and write
 * access and the directory check. Subclasses are also expected to fill mFileType, mModifiedTime
 * and mPermission; here these only get defaults and are returned unchanged. The stream, delete,
 * rename and create methods rebuild a File from getPath() and report failures as IOException or
 * NoNameIOException. Opening and sending hand getFile() to other apps through ACTION_VIEW and
 * ACTION_SEND intents. getActions builds the menu from isDirectory, isLink, getType, the extra
 * meta bits and isCompressed.
 */
package com.mivavan.explorercore.fs.local;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mivavan.explorercore.fs.ExplorerEntryImpl;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.NoNameIOException;
import com.mivavan.fileexplorer.core.R;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstract representing local entry; subclasses supply the underlying File
 */
public abstract class LocalEntry extends ExplorerEntryImpl {
	/**
	 * Stays null until a subclass sets it, so thumbCreatable and getActions test for null before
	 * switching on it, since a switch on a null enum throws NullPointerException.
	 */
	protected FileType mFileType;

	/* Last modified time */
	protected String mModifiedTime = null;

	/* permission string */
	protected String mPermission = "";

	@Override
	public boolean thumbCreatable() {
		if (getType() != null)
			switch (getType()) {
			case IMAGE:
			case APK:
			case VIDEO:
			case EBOOK:
				return true;
			default:
				// NO OP
			}
		return false;
	}

	/**
	 * Return type of entry (File, Image, Compress, ) See
	 * {@link FileType#getType(ExplorerEntry)}
	 * 
	 */
	@Override
	public FileType getType() {
		return mFileType;
	}

	/**
	 * The base answer is false, so shouldShowLoading is false and the compressed extract case in
	 * getActions is reached only through a subclass override.
	 */
	public boolean isCompressed() {
		return false;
	}

	/**
	 * Get representing File of this entry
	 * 
	 * @return the underlying File
	 */
	abstract public File getFile();

	/**
	 * Return last modified time string
	 */
	@Override
	public String getLastModifiedTime() {
		return mModifiedTime;
	}

	@Override
	public String getPermission() {
		return mPermission;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Callers must handle null: an unreadable entry or a directory gives null rather than an
		// exception.
		if (canRead() && isFile()) {
			return new FileInputStream(getPath());
		}
		return null;
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		// A missing file is created empty first. FileOutputStream without append truncates an
		// existing file, so the old content is lost.
		File f = new File(getPath());
		if (!f.exists()) {
			f.createNewFile();
		}
		return new FileOutputStream(f);
	}

	@Override
	public void excute(final Context context, String MIMEStr) throws IOException {
		final Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setDataAndType(Uri.fromFile(getFile()), MIMEStr);
		// NEW_TASK is needed because the context may be a non-Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (final Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}
	
	@Override
	public void send(Context context) {
		// For a directory nothing is sent and no error is raised.
		if (!isDirectory()) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType(getMIMEStr());
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getFile()));
			context.startActivity(intent);
		}
	}

	@Override
	public void delete() throws IOException {
		// Both the path and the file-or-directory kind are read before deleting, because a live
		// isFile() would report false once the entry is gone.
		String name = getPath(); // before delete, get path
		boolean isFile = isFile();
		delete(new File(getPath()));
		File file = new File(name);
		if (file.exists()) {
			// Failure is reported only if something of the same kind is still at the path.
			boolean condition = isFile ? file.isFile() : file.isDirectory();
			if (condition)
				throw new NoNameIOException();
		}
	}

	/**
	 * Deletes depth-first, removing children before their directory, because File.delete fails on
	 * a non-empty directory. Individual failures are not reported, so the instance delete() checks
	 * the result afterwards. A null argument does nothing.
	 */
	public static void delete(File file) {
		if (file != null) {
			if (file.isDirectory()) {
				File[] childs = file.listFiles();
				// listFiles() is null for an unreadable directory; the directory delete is still
				// attempted then.
				if (childs != null && childs.length > 0)
					for (File tmp : file.listFiles())
						delete(tmp);
				file.delete();
			} else
				file.delete();
		}
	}

	@Override
	public void renameTo(String newName) throws IOException {
		// Renames within the same parent: for the path /sdcard/a.txt and the name b.txt, the
		// target is /sdcard/b.txt.
		String newPath = getParentPath() + File.separator + newName;
		File target = new File(getPath());
		// File.renameTo signals failure by returning false, which becomes a NoNameIOException
		// here.
		boolean suc = target.renameTo(new File(newPath));
		if (!suc)
			throw new NoNameIOException();
	}

	@Override
	public void createNewFile(String newFileName) throws IOException {
		if (!isDirectory())
			throw new IOException("Current file is not directory");
		File target = new File(getPath() + File.separator + newFileName);
		// Returns false when the name already exists, so a duplicate name throws.
		boolean suc = target.createNewFile();
		if (!suc)
			throw new NoNameIOException();
	}

	@Override
	public void createNewDirectory(String newFileName) throws IOException {
		if (!isDirectory())
			throw new IOException("Current file is not directory");
		File target = new File(getPath() + File.separator + newFileName);
		// mkdirs also creates intermediate folders for a name like a/b. It returns false if the
		// target already exists, which throws here.
		boolean suc = target.mkdirs();
		if (!suc)
			throw new NoNameIOException();
	}

	@Override
	public boolean shouldShowLoading() {
		return isCompressed();
	}

	@Override
	public ActionSet getActions(final Context context) {
		ActionSet actions = new ActionSet();
		if (isDirectory()) {
			actions.add(R.string.refresh, R.drawable.ico_refresh,
					R.id.action_refresh);
			actions.add(R.string.search_here, R.drawable.ico_search,
					R.id.action_search);
			actions.add(R.string.create_new, R.drawable.ico_create_new,
					R.id.action_create_new);

			actions.add(R.string.add_bookmark,
					R.drawable.ico_bookmark,
					R.id.action_add_bookmark);
			actions.add(R.string.set_to_startup,
					R.drawable.ico_home,
					R.id.action_set_startup);
			actions.add(R.string.rename, R.drawable.ico_rename,
					R.id.action_rename);
			actions.add(R.string.add_shortcut, R.drawable.ico_shortcut,
					R.id.action_create_shortcut);
			actions.add(R.string.properties, R.drawable.ico_properties,
					R.id.action_properties);

			// lowest bit of the meta info marks a directory holding music
			int extra = getExtraMetaInfo();
			if ((extra & MUSIC_ABLE) != 0) {
				actions.add(R.string.add_to_playlist, R.drawable.ico_play,
						R.id.action_add_to_playlist, 0);
				actions.add(R.string.play_music, R.drawable.ico_play,
						R.id.action_play_music, 0);
			}

			// The filesystem root "/" cannot be renamed, so its rename action is dropped.
			if (getPath().equals(File.separator)) {
				actions.removeAction(R.id.action_rename);
				actions.removeAction(R.id.action_changemode);
			}

		}
		// for file
		else if (isLink()) {
			// A link gets only the properties action.
			actions.add(R.string.properties, R.drawable.ico_properties,
					R.id.action_properties);
		} else {
			actions.add(R.string.open_with, R.drawable.ico_open_as,
					R.id.action_open_with);

			actions.add(R.string.view_as, R.drawable.ico_open_as,
					R.id.action_view_as);

			actions.add(R.string.send, R.drawable.ico_share, R.id.action_send);

			actions.add(R.string.rename, R.drawable.ico_rename,
					R.id.action_rename);

			actions.add(R.string.add_shortcut, R.drawable.ico_shortcut,
					R.id.action_create_shortcut);

			actions.add(R.string.properties, R.drawable.ico_properties,
					R.id.action_properties);

			actions.add(R.string.checksum, -1, R.id.action_checksum);

			// A missing type, as for a path that no longer exists, adds no type's actions.
			if (getType() != null)
			switch (getType()) {
			case APK:
				actions.add(R.string.browse, R.drawable.ico_browse,
						R.id.action_browse, 0);
				actions.add(R.string.extract, R.drawable.ico_extract,
						R.id.action_extract_to, 0);
				break;
			case IMAGE:

				actions.add(R.string.view_fullscreen,
						R.drawable.ico_fullscreen,
						R.id.action_view_fullscreen, 0);

				actions.add(R.string.set_to_wallpaper,
						R.drawable.ico_wallpaper,
						R.id.action_set_wallpaper, 0);
				break;
			case SOUND:
				actions.add(R.string.add_to_playlist, R.drawable.ico_play,
						R.id.action_add_to_playlist, 0);
				break;
			default:
				// Any other type gets an extract action only when a subclass reports it as
				// compressed.
				if (isCompressed()) {
					actions.add(R.string.extract, R.drawable.ico_extract,
							R.id.action_extract_to, 0);
				}
			}

		}
		return actions;
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.FILE;
	}

	@Override
	public void mkdirs() throws IOException {
		File file = new File(getPath());
		// An existing path is left alone. For a missing path, mkdirs failures are not reported.
		if (file.exists() || file.isDirectory())
			return;

		file.mkdirs();
	}

	@Override
	public boolean isPhysicallyExist() {
		// Checks a fresh File from getPath(); LocalEntryLite overrides this to use its stored
		// File.
		String path = getPath();
		File file = new File(path);
		return file.exists();
	}

	@Override
	public boolean isStable() {
		return true;
	}

}
