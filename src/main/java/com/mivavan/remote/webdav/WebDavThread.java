/*
 * A transfer worker for copies into a WebDAV folder. Sources whose protocol is FILE or OTHER are
 * uploaded, and any other source goes to RemoteThread's copy. For an uploaded folder, a matching
 * remote directory is created and each child is uploaded into it recursively. A file is sent with
 * one HTTP PUT through the WebDavConn client, feeding the inherited progress counters and checking
 * the service for cancellation. With move, a source is deleted only after its upload succeeds.
 */
package com.mivavan.remote.webdav;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.remote.RemoteService;
import com.mivavan.remote.RemoteThread;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PutMethod;

public class WebDavThread extends RemoteThread {

	public WebDavThread(RemoteService<?> service, ProtocolType type) {
		super(service, type);
	}

	@Override
	protected int copy(ExplorerEntry src, ExplorerEntry dest, boolean move) throws IOException {
		try {
			ProtocolType srctype = ProtocolType.createProtocol(src.getPath());
			if (srctype == ProtocolType.FILE || srctype == ProtocolType.OTHER) {
				return upload(src, dest, move);
			} else {
				return super.copy(src, dest, move);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * 
	 * @param src
	 *            source file or folder will be upload
	 * @param dest
	 *            destination
	 * @param move
	 *            will remove source file if uploading is success
	 * @return status of the upload (STATUS_SUCCESSFUL, or STATUS_CANCEL when cancelled)
	 * @throws IOException
	 */
	private int upload(ExplorerEntry src, ExplorerEntry dest, boolean move) throws IOException {
		if (src == null) {
			throw new IOException("Source can not be null");
		}
		if (dest == null) {
			throw new IOException("Destination can not be null");
		}
		int status = STATUS_SUCCESSFUL;

		if (src.isDirectory()) {
			status = uploaddir(src, dest, move);
		} else if (src.isFile()) {
			/** dest is always a folder */
			status = uploadfile(src, dest, move);
		} else {
			throw new IOException("source file is neither file nor directory: " + src.getPath());
		}

		// For a folder this deletes the local source only when every child reported
		// STATUS_SUCCESSFUL.
		if (move) {
			if (status == STATUS_SUCCESSFUL) {
				src.delete();
			}
		}
		return status;
	}

	/**
	 * A variant of uploaddir that builds the target with mkdirs, continues past failing children
	 * keeping the last non-success status, and records STATUS_CANCEL when cancelled.
	 */
	private int uploaddir1(ExplorerEntry src, ExplorerEntry dest, boolean move) throws IOException {

		ArrayList<ExplorerEntry> childs = src.getChilds();
		
		String destGetPath = dest.getPath();
		int index = destGetPath.indexOf('?');
		String newDestPath = destGetPath.substring(0, index); 
		String query = destGetPath.substring(index); 
		
		if (newDestPath != null && newDestPath.endsWith("/")) {
			newDestPath += URLEncoder.encode(src.getName()).replace("+", "%20");
		} else {
			newDestPath += File.separator + URLEncoder.encode(src.getName()).replace("+", "%20");
		}
		newDestPath = newDestPath+query;
		// Drops the profile marker and anything after it, so the new folder is not taken for a
		// profile root.
		index = newDestPath.lastIndexOf("&isProfile=true");
		if(index>0){
			newDestPath = newDestPath.substring(0, index);
		}
		ExplorerEntry newDest = MasterFactory.getInstance().create(newDestPath);

		if (newDest == null) {
			throw new IOException("Can not create destination directory: " + newDestPath);
		}
		if (newDest.isFile()) {
			throw new IOException("destination is a file: " + newDest.getPath());
		}
		if (!newDest.isPhysicallyExist()) {
			newDest.mkdirs();
		}
		if (!newDest.isPhysicallyExist()) {
			throw new IOException("Can not create destination directory: " + newDest.getPath());
		}

		int status = STATUS_SUCCESSFUL;
		if (childs != null) {
			for (ExplorerEntry child : childs) {
				if (mService.isCancelling(mCurrentProcessingId)) {
					status = STATUS_CANCEL;
					break;
				}
				int statusChild = upload(child, newDest, move);
				if (statusChild != STATUS_SUCCESSFUL) {
					status = statusChild;
				}
			}
		}
		updateModifyTime(src, dest);
		return status;
	}
	
	/**
	 * Creates a remote folder named after src inside dest, then uploads the children into it one
	 * by one.
	 */
	private int uploaddir(ExplorerEntry src, ExplorerEntry dest, boolean move) throws IOException {

		ArrayList<ExplorerEntry> childs = src.getChilds();
		String destGetPath = dest.getPath();
		int index = destGetPath.indexOf('?');
		String newDestPath = destGetPath.substring(0, index); 
		String query = destGetPath.substring(index); 
		
		if (newDestPath != null && newDestPath.endsWith("/")) {
			newDestPath += URLEncoder.encode(src.getName()).replace("+", "%20");
		} else {
			newDestPath += File.separator + URLEncoder.encode(src.getName()).replace("+", "%20");
		}
		// Only the marker is removed from the query; the rest of the query stays so the factory
		// can still resolve the connection.
		newDestPath = newDestPath+query.replace("&isProfile=true","");
		
		ExplorerEntry newDest = MasterFactory.getInstance().create(newDestPath);

		if (newDest == null) {
			throw new IOException("Can not create destination directory: " + newDestPath);
		}
		if (newDest.isFile()) {
			throw new IOException("destination is a file: " + newDest.getPath());
		}
		if (!newDest.isPhysicallyExist()) {
			if (!WebDavConn.getInstance().mkdir(newDestPath)) {
				throw new IOException("can't create directory.");
			} else {
				// Re-resolved without connecting so that newDest reflects the folder just created.
				newDest = new WebDavEntry(newDestPath, false);
			}
		}
		int status = STATUS_SUCCESSFUL;
		if (childs != null) {
			for (ExplorerEntry child : childs) {
				// Cancellation is checked before each child and returns STATUS_CANCEL at once.
				if (mService.isCancelling(mCurrentProcessingId)) {
					return STATUS_CANCEL;
				}
				status = upload(child, newDest, move);
				// Stops at the first child that does not return STATUS_SUCCESSFUL and passes that
				// status on.
				if(status!=STATUS_SUCCESSFUL) break;
			}
		}
		return status;
	}

	/**
	 * Sends one local file with PUT to dest's folder path plus the encoded name. The query is not
	 * added to the PUT URL, while the client comes from dest's full path.
	 */
	private int uploadfile(ExplorerEntry src, ExplorerEntry dest, boolean move) throws IOException {
		
		String destGetPath = dest.getPath();
		
		int index = destGetPath.indexOf('?');
		String newDestPath = destGetPath.substring(0, index);
		String query = destGetPath.substring(index);

		if (newDestPath != null && newDestPath.endsWith("/")) {
			newDestPath += URLEncoder.encode(src.getName()).replace("+", "%20");
		} else {
			newDestPath += File.separator + URLEncoder.encode(src.getName()).replace("+", "%20");
		}
		PutMethod post = new PutMethod(newDestPath);

		// Sets the inherited progress fields for this file before the transfer starts.
		mTotalCount = src.getSize();
		mCurrentEntryName = src.getName();

		// src's path is opened as a local File, which is why only FILE or OTHER sources reach this
		// method.
		FileRequestEntityCounter entity = new FileRequestEntityCounter(new File(src.getPath()),
			new FileRequestEntityCounter.ProgressListener() {

				@Override
				public void transferred(long transferedBytes) {
					mProcessedCount += (transferedBytes / 2);
				}

				@Override
				public boolean isCancelable() {
					// Cancelling aborts the running PUT. The IOException this causes is mapped to
					// STATUS_CANCEL below.
					if (mService.isCancelling(mCurrentProcessingId)) {
						post.abort();
						return true;
					}
					return false;
				}
			});
		post.setRequestEntity(entity);
		// The client for dest's full path comes from the shared connection; the PUT runs on it
		// below.
		HttpClient client = WebDavConn.getInstance().createWebDavConn(dest.getPath(), false);
		try {
			client.executeMethod(post);

		} catch (IOException e1) {
			e1.printStackTrace();
			// An abort from isCancelable surfaces here as an IOException. During a cancel it
			// becomes STATUS_CANCEL, and otherwise it is rethrown.
			if (mService.isCancelling(mCurrentProcessingId)){
				return STATUS_CANCEL;
			}
			throw e1;
		}

		/*
		 * for webdav ok is status code == 201(created), 200, or 204 when an existing file was replaced
		 */
		if (post.getStatusCode() == HttpStatus.SC_CREATED || post.getStatusCode() == HttpStatus.SC_OK
				|| post.getStatusCode() == HttpStatus.SC_NO_CONTENT) {
			if (move) {
				// When moving, the local file is removed only after a 200, 201 or 204 reply.
				src.delete();
			}
		} else {
			// Any other status code fails the file, and on a move the local copy is kept.
			throw new IOException("Can't upload file: " + src.getDisplayName());
		}
		
		return STATUS_SUCCESSFUL;
	}
	
	@Override
	protected void updateModifyTime(ExplorerEntry src, ExplorerEntry dest) {
		try {
			long datetime = src.getLastModifiedTimeL();
			if (src.getProtocolType() != ProtocolType.FILE && src.getProtocolType() != ProtocolType.OTHER) {
				File file = new File(dest.getPath());
				file.setLastModified(datetime);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
