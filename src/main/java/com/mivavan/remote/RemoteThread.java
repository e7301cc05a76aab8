package com.mivavan.remote;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.remote.db.RDbHelper;
import com.mivavan.remote.model.RemoteServiceEntry;
import com.mivavan.remote.model.RemoteSyncEntry;
import com.mivavan.remote.model.SyncLog;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This thread processes the pending remote entries of one protocol type
 *
 */
public class RemoteThread extends Thread implements Const{
	protected RemoteService<?> mService;
	protected ProtocolType mType;
	/**
	 * -1 until the first entry is taken.
	 */
	protected long mCurrentProcessingId = -1L;
	
	/**
	 * Byte progress of the current file. mTotalCount is the source size, set in copyFile.
	 */
	protected long mProcessedCount = 0;
	protected long mTotalCount = 0;
	protected String mCurrentEntryName;
	
	protected RDbHelper mHelper;
    
    public RemoteThread(RemoteService<?> service, ProtocolType type){
    	mService = service;
    	mHelper = RDbHelper.getInstance(service);
        mType = type;
    }

    public long getCurrentProcessingId(){
    	return mCurrentProcessingId; 
    }
    
    public long getProcessedCount(){
    	return mProcessedCount; 
    }
    
    public long getTotalCount(){
    	return mTotalCount; 
    }
   
    public String getCurrentEntryName(){
    	return mCurrentEntryName; 
    }

	public void run(){
		// Counted by the service when it started this thread, and paired with onProcessingFinished
		// after the loop ends.
    	// Runs until no pending entry of this type is left, so entries queued while running are
    	// also processed.
    	while (true){
    		//get pending entry to copy
			RemoteServiceEntry entry = mHelper.getNextPendingEntry(mType.getType());

    		if (entry == null)
    			break;		

            mCurrentProcessingId = entry.id;
    		
    		// STATUS_RUNNING is saved before STARTED is broadcast, so receivers that read the database
    		// see the entry in progress.
    		entry.status = STATUS_RUNNING;
			mHelper.updateRemoteEntryStatus(entry);	
			
			//fire intent
			mService.sendBroadcast(RemoteService.newIntent(ACTION_STARTED, entry.id));
			
			//proceed the copy for this remote file
			try {
				//if this entry is canceled, stop processing
				if (mService.isCancelling (mCurrentProcessingId)){
					entry.status = STATUS_CANCEL;
					// Once finally has run, the loop goes on with the remaining pending entries.
					continue;
				}

				int status = STATUS_INVALID;
				try {
					final ExplorerEntry srcEntry =  MasterFactory.getInstance().create(entry.src);
					final ExplorerEntry destEntry =  MasterFactory.getInstance().create(entry.dest);

					if (entry.isSync()){
						status = sync(srcEntry, destEntry,  new RemoteSyncEntry(entry));
					} else {
						status = copy(srcEntry, destEntry, entry.isMove());

						// Only a successful copy of a view request opens the downloaded
						// destination.
						if (entry.isViewRequest() && status == STATUS_SUCCESSFUL){
							RemoteService.view(mService, destEntry.getPath(), destEntry.getMIMEStr());
						}
					}
					
					// copy reports STATUS_SUCCESSFUL, STATUS_CANCEL or STATUS_FAILED.
					entry.status = status;
				} catch (IOException ex){
					entry.status = STATUS_FAILED;
					entry.reason = ex.getMessage();
		    		ex.printStackTrace();
				}

			} catch (Throwable t){
				t.printStackTrace();
				entry.reason = t.getMessage();

				entry.status = STATUS_FAILED;
			} finally {
				// Always saves the final status and clears the cancel mark. STATUS_CANCEL broadcasts
				// REMOVED, and every other status, failures included, broadcasts COMPLETED.
				mHelper.updateRemoteEntryStatus(entry);	
				mService.cancelled(mCurrentProcessingId);

				if (entry.status == STATUS_CANCEL)
					mService.sendBroadcast(RemoteService.newIntent(ACTION_REMOVED, entry.id));
				else
					mService.sendBroadcast(RemoteService.newIntent(ACTION_COMPLETED, entry.id));
			}
    	}

		//decide the finish point
    	mService.onProcessingFinished();
	}

	/**
	 * Brings the dest folder up to date from the src folder, and for a two-way sync the src folder
	 * from dest as well. Returns STATUS_SUCCESSFUL, STATUS_CANCEL on cancel or STATUS_FAILED when a
	 * step failed; each step is logged.
	 */
	protected int sync(ExplorerEntry src, ExplorerEntry dest, RemoteSyncEntry syncInfo) throws IOException{
		if (src == null || dest == null)
			throw new IOException("Source and destination can not be null");
		if (!dest.isPhysicallyExist())
			dest.mkdirs();
		int status = syncDir(src, dest, syncInfo);
		if (status == STATUS_SUCCESSFUL && syncInfo.syncType == RemoteServiceEntry.FLAG_SYNC_TWO_WAY)
			status = syncDir(dest, src, syncInfo);
		return status;
	}

	/**
	 * Copies each file of the chosen kind that dest lacks or that the check finds changed, and
	 * makes each missing folder before it goes down into it.
	 */
	private int syncDir(ExplorerEntry src, ExplorerEntry dest, RemoteSyncEntry syncInfo) throws IOException{
		HashMap<String, ExplorerEntry> others = childrenByName(dest);
		int status = STATUS_SUCCESSFUL;
		for (ExplorerEntry child : src.getChilds()){
			if (mService.isCancelling(mCurrentProcessingId))
				return STATUS_CANCEL;
			ExplorerEntry other = others.get(child.getName());
			int childStatus;
			if (child.isDirectory()){
				if (other == null){
					try {
						dest.createNewDirectory(child.getName());
						other = childrenByName(dest).get(child.getName());
					} catch (IOException e){
						e.printStackTrace();
					}
					log(syncInfo, SyncLog.ACTION_SYNC_CREATE, other != null ? STATUS_SUCCESSFUL : STATUS_FAILED, child, dest);
				}
				childStatus = other != null ? syncDir(child, other, syncInfo) : STATUS_FAILED;
			} else if (isKind(child, syncInfo.fileType) && (other == null || differs(child, other, syncInfo.syncFlag))){
				try {
					childStatus = copy(child, dest, false);
				} catch (IOException e){
					e.printStackTrace();
					childStatus = STATUS_FAILED;
				}
				log(syncInfo, SyncLog.ACTION_SYNC_COPY, childStatus, child, dest);
			} else {
				continue;
			}
			if (childStatus == STATUS_CANCEL)
				return STATUS_CANCEL;
			if (childStatus != STATUS_SUCCESSFUL)
				status = childStatus;
		}
		return status;
	}

	private static HashMap<String, ExplorerEntry> childrenByName(ExplorerEntry dir) throws IOException{
		HashMap<String, ExplorerEntry> children = new HashMap<String, ExplorerEntry>();
		for (ExplorerEntry child : dir.getChilds())
			children.put(child.getName(), child);
		return children;
	}

	/**
	 * Time: the source is newer. Size: the sizes differ. With no check an existing file is kept.
	 */
	private static boolean differs(ExplorerEntry src, ExplorerEntry other, int syncFlag){
		if (syncFlag == RemoteServiceEntry.FLAG_SYNC_TIME)
			return src.getLastModifiedTimeL() > other.getLastModifiedTimeL();
		if (syncFlag == RemoteServiceEntry.FLAG_SYNC_SIZE)
			return src.getSize() != other.getSize();
		return false;
	}

	private static boolean isKind(ExplorerEntry file, int fileType){
		FileType type = FileType.getType(file);
		switch (fileType){
		case RemoteServiceEntry.FLAG_SYNC_TIME_IMAGE:
			return type == FileType.IMAGE;
		case RemoteServiceEntry.FLAG_SYNC_TIME_AUDIO:
			return type == FileType.SOUND;
		case RemoteServiceEntry.FLAG_SYNC_TIME_VIDEO:
			return type == FileType.VIDEO;
		case RemoteServiceEntry.FLAG_SYNC_TIME_DOCUMENT:
			return type == FileType.TEXT || type == FileType.EBOOK || type == FileType.DOCUMENT
					|| file.getMIMEStr().matches("application/(pdf|msword|vnd\\.(ms-|openxmlformats|oasis\\.opendocument).*)");
		default:
			return true;
		}
	}

	private void log(RemoteSyncEntry syncInfo, int action, int status, ExplorerEntry src, ExplorerEntry dest){
		SyncLog log = new SyncLog();
		log.taskId = syncInfo.syncTaskId;
		log.action = action;
		log.status = status;
		log.time = System.currentTimeMillis();
		log.srcPath = src.getPath();
		log.desPath = dest.getPath();
		mHelper.insertLog(log);
	}

	protected int copy(ExplorerEntry src, ExplorerEntry dest, boolean move) throws IOException{
		if (src == null)
			throw new IOException("Source can not be null");

		if (dest == null)
			throw new IOException("Destination can not be null");

		int status;
		if (src.isDirectory())
			status = copyDir(src, dest, move);
		else if (src.isFile()) //this is file
			status = copyFile(src, dest, move);
		else
			throw new IOException("source file is neither file nor directory: "
					+ src.getPath());

		//check to see if we should update time
		updateModifyTime(src, dest);

		// The source is deleted only after full success. A partly failed move keeps the source.
		if (move && status == STATUS_SUCCESSFUL)
			src.delete();

		return status;
	}

	/**
	 * Hook for subclasses. It does nothing here.
	 */
	protected void updateModifyTime(ExplorerEntry src, ExplorerEntry dest){
	}
	
	
	protected int copyFile(ExplorerEntry src, ExplorerEntry dest, boolean move) throws IOException{ 
		ExplorerEntry newDest = dest;
		// A directory destination gets a child with the source's name. Otherwise the destination
		// must already report as a file, which is overwritten.
		if(newDest.isDirectory()){
			String newDestPath = genNewChildPath(src, dest);
			newDest = MasterFactory.getInstance().create(newDestPath);
		}else if(!newDest.isFile()){
			throw new IOException("Invalid file type, must be file or directory");
		}
		

		mCurrentEntryName = src.getName();
    	mTotalCount = src.getSize();

    	int status = copy(src.getInputStream(), newDest.getOutputStream());

		//check to see if we should update time
		updateModifyTime(src, newDest);
		
		return status;
	}
	
	/**
	 * Copies the directory src and its children into a new subdirectory of dest
	 * @param src
	 * @param dest
	 * @param move
	 */
	protected int copyDir(ExplorerEntry src, ExplorerEntry dest, boolean move) throws IOException{ 
		ArrayList<ExplorerEntry> childs = src.getChilds();
		
		String destGetPath = dest.getPath();
		String newDestPath;

        //keep any query string at the end of the new path
        final int index = destGetPath.indexOf('?');
		// Inserts the child name before any query. Example: "host/dir?u=a" with src "pics" gives
		// "host/dir/pics?u=a". A '?' at index 0 is kept as part of the path.
		if(index > 0){
			newDestPath = destGetPath.substring(0, index);
			final String query = destGetPath.substring(index);
			if(newDestPath != null && newDestPath.endsWith("/")){
				newDestPath += src.getName();
			}else{
				newDestPath+= File.separator + src.getName();
			}
			newDestPath += query;
		}else{
			newDestPath = destGetPath;	
			if(newDestPath != null && newDestPath.endsWith("/")){
				newDestPath += src.getName();
			}else{
				newDestPath+= File.separator + src.getName();
			}
		}


		ExplorerEntry newDest = MasterFactory.getInstance().create(newDestPath);
		if(newDest == null) {
            throw new IOException("Can not create destination directory: " + newDestPath);
        }
		if(newDest.isFile())
			throw new IOException("destination is a file: " + newDest.getPath());
		
		//create new directory if necessary
        if(!newDest.isPhysicallyExist())
        	newDest.mkdirs();

        // The mkdirs result is not used. Existence is checked again instead.
        if(!newDest.isPhysicallyExist())
        	throw new IOException("Can not create destination directory: " + newDest.getPath());
        
        
		// The result stays STATUS_SUCCESSFUL unless a child fails, and the last failing child's
		// status wins. Later children are still copied after a failure, while a cancel stops the
		// loop with STATUS_CANCEL.
		int status = STATUS_SUCCESSFUL;
        if(childs != null)	
        	for(ExplorerEntry child : childs){
        		//check to see if we are cancelling
        		if (mService.isCancelling(mCurrentProcessingId)){
        			status = STATUS_CANCEL;
        			break;
        		}
        		
                int statusChild = copy(child, newDest, move);
                if (statusChild != STATUS_SUCCESSFUL)
                	status = statusChild;
        	}
	
        
		//check to see if should update time
		updateModifyTime(src, newDest);
        
		return status;
	}

	/**
	 * Copies in 8 KB chunks and returns STATUS_SUCCESSFUL, STATUS_CANCEL or STATUS_FAILED. Both
	 * streams are closed on every path, including cancel.
	 */
	protected int copy(InputStream in, OutputStream out) throws IOException { 
		if (in == null)
			throw new IOException("Can not create InputStream");
		if (out == null)
			throw new IOException("Can not create OutputStream");
		
	    byte[] buf = new byte[BUFFER_SIZE];
	    mProcessedCount = 0;

	    try {
	    	while (true) {
		   
	    		int n = in.read(buf);

	    		// A negative read ends the stream.
	    		if (n <= 0)
	    			break;
	    		
	    		//stop if the entry is being cancelled
	    		if (mService.isCancelling(mCurrentProcessingId))
	    			return STATUS_CANCEL;

			    out.write(buf, 0, n);

				mProcessedCount += n;

	    	}
	    } catch(IOException ioe) {
	    	ioe.printStackTrace();
	    	// Returned as STATUS_FAILED rather than thrown, so no reason is recorded for the entry.
	    	return STATUS_FAILED;
	    } finally {
	      try {
	        in.close();
	      } catch(Throwable t) {
	      }
	      try {
	        out.close();
	      } catch(Throwable t) {
	      }
	    }
	    
		return STATUS_SUCCESSFUL;
	}
	
	/**
	 * Example: "dir" and "a.txt" give "dir/a.txt". With a query, "dir?x=1" gives "dir/a.txt?x=1".
	 */
	private static String genNewChildPath(ExplorerEntry src, ExplorerEntry destDir){
		String newDestPath = destDir.getPath();
		String srcName = src.getDisplayName();

		final int index = newDestPath.indexOf('?');
		if(index > 0){
			final String query = newDestPath.substring(index);
			newDestPath = newDestPath.substring(0, index);
			if(newDestPath.endsWith("/")){
				newDestPath += srcName;
			}else{
				newDestPath+= File.separator + srcName;
			}
			newDestPath += query;
		}else{
			if(newDestPath.endsWith("/")){
				newDestPath += srcName;
			}else{
				newDestPath+= File.separator + srcName;
			}
		}

		return newDestPath;	
	}

}
