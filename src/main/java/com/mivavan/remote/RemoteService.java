/*
 * An abstract Android service that records copy and sync requests as pending rows through
 * RDbHelper and processes them on a single RemoteThread. mRunning counts work in progress, and the
 * service stops itself whenever that count is zero or less. Subclasses supply the protocol through
 * RemoteServiceInf, e.g. getProtocolType and registerProtocolFactory. Binding returns an
 * EntryServiceStub for browsing. An ACTION_GET_STATUS broadcast triggers a progress broadcast.
 * Cancels wait in mWaitToCancel while an entry is running and otherwise delete its row at once.
 */
package com.mivavan.remote;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.fs.local.LocalFactoryLite;
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.remote.db.RDbHelper;
import com.mivavan.remote.model.RemoteServiceEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.util.ArrayList;

public abstract class RemoteService<E extends ExplorerEntry> extends Service implements Const,RemoteServiceInf<E> {

	protected RDbHelper mHelper;
	protected RemoteThread mThread;
	protected Handler mHandler = new Handler();
	/**
	 * Holds ids whose cancel arrived while they were running. isCancelling and cancelled read and
	 * clear it.
	 */
	protected ArrayList<Long> mWaitToCancel = new ArrayList<Long>();

	@Override
	public void onCreate() {
		super.onCreate();
		mHelper = RDbHelper.getInstance(this);
		// The local factory and this protocol's factory are registered before anything resolves
		// paths through MasterFactory.
		MasterFactory.getInstance().registerFactory(new LocalFactoryLite());
		registerProtocolFactory();
		mHelper.changePendingToFailStatus(getProtocolType());
		// Registered here and unregistered in onDestroy, so the two must stay paired.
		registerReceiver(mHandleStatusListener, new IntentFilter(ACTION_GET_STATUS));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_SUBMIT_COPY.equals(action)) {
				handleCopy(intent);
			} else if (ACTION_SUBMIT_STREAMING.equals(action)) {
				handleStreaming(intent);
			} else if (ACTION_SUBMIT_STREAMING_LIST.equals(action)) {
				handleListStreaming(intent);
			} else if (ACTION_SUBMIT_REMOVE.equals(action)) {
				handleCancel(intent);
			} else if (ACTION_SUBMIT_SYNC.equals(action)) {
				handleSync(intent);
			}
		}

		// This runs after every command, so with nothing counted the service stops right away,
		// e.g. after cancelling a pending entry. A sticky restart delivers a null intent, which
		// reaches only this check.
		tryStop();

		return START_STICKY;
	}

	/**
	 * newRunning increments this counter and onProcessingFinished decrements it.
	 */
	private int mRunning = 0;

	public void newRunning() {
		mRunning++;
	}

	public boolean isCancelling(long id) {
		return mWaitToCancel.contains(id);
	}

	public void cancelled(long id) {
		// Passing a long autoboxes to Long, so remove(Object) runs, not the index overload.
		mWaitToCancel.remove(id);
	}

	public void onProcessingFinished() {
		mRunning--;
		tryStop();
	}

	public void tryStop() {
		if (mRunning <= 0) {
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mHandleStatusListener);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new EntryServiceStub(this);
	}

	@Override
	public void handleCopy(Intent intent) {
		RemoteServiceEntry e = createServiceEntry(intent);
		e.id = mHelper.insertRemoteServiceEntry(e);
		sendBroadcast(new Intent(ACTION_ADDED).putExtra(EXTRA_ID, e.id));
		// A live thread is not replaced; the new entry is only inserted and announced.
		if (mThread == null || !mThread.isAlive()) {
			// The thread's protocol comes from the entry that started it.
			mThread = createRemoteThread(e.type);
			// counted before the thread starts, so the service does not stop before it runs
			newRunning();
			mThread.start();
		}
	}

	@Override
	public void handleGetStatus(Intent intent) {
		// While no thread is alive, status requests get no reply.
		if (mThread != null && mThread.isAlive()) {
			sendBroadcast(new Intent(ACTION_STATUS).putExtra(EXTRA_ID, mThread.getCurrentProcessingId()).putExtra(EXTRA_PROCESSED_COUNT, mThread.getProcessedCount())
					.putExtra(EXTRA_TOTAL_COUNT, mThread.getTotalCount()).putExtra(EXTRA_NAME, mThread.getCurrentEntryName()));
		}
	}

	private BroadcastReceiver mHandleStatusListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_GET_STATUS.equals(action)) {
				handleGetStatus(intent);
			}
		}
	};

	protected RemoteThread createRemoteThread(ProtocolType type) {
		return new RemoteThread(this, type);

	}

	@Override
	public void handleCancel(Intent intent) {
		// A missing id reads as -1.
		long id = intent.getLongExtra(EXTRA_ID, -1);
		int status = mHelper.getStatus(id);
		switch (status) {
		case STATUS_RUNNING:
			// still processing: cancel once the running thread reaches it
			mWaitToCancel.add(id);
			break;
		default:
			// Every status other than running, including unknown ones, deletes the row at once and
			// announces the removal.
			mHelper.delete("_id=?", new String[] { Long.toString(id) });
			sendBroadcast(new Intent(ACTION_REMOVED).putExtra(EXTRA_ID, id));
			break;
		}
	}

	@Override
	public void handleSync(Intent intent) {
		// queued as a copy whose flag carries the sync type, the check and the kind of file
		intent.putExtra(EXTRA_FLAG, intent.getIntExtra(EXTRA_SYNC_TYPE, 0) | intent.getIntExtra(EXTRA_SYNC_MODIFICATION, 0)
				| intent.getIntExtra(EXTRA_SYNC_FILE_TYPE, 0));
		handleCopy(intent);
	}

	protected static RemoteServiceEntry createServiceEntry(Intent intent) {
		String src = intent.getStringExtra(EXTRA_SRC);
		String dest = intent.getStringExtra(EXTRA_DEST);
		int flag = intent.getIntExtra(EXTRA_FLAG, RemoteServiceEntry.FLAG_COPY);

		// When the source is a local file, the destination decides the type, e.g. a
		// local-to-remote copy takes the remote protocol.
		ProtocolType type = ProtocolType.createProtocol(src);

		if (type == ProtocolType.FILE)
			type = ProtocolType.createProtocol(dest);

		RemoteServiceEntry e = new RemoteServiceEntry();
		e.createdTime = System.currentTimeMillis();
		e.lastmodifiedTime = System.currentTimeMillis();
		e.src = src;
		e.dest = dest;
		e.type = type;
		e.status = STATUS_PENDING;
		e.flag = flag;
		e.minetype = MiscUtils.getMimeType(src);

		return e;
	}

	protected static RemoteServiceEntry createServiceEntry(ExplorerEntry entry) {
		RemoteServiceEntry e = new RemoteServiceEntry();
		e.createdTime = System.currentTimeMillis();
		e.lastmodifiedTime = System.currentTimeMillis();
		e.type = entry.getProtocolType();
		e.src = entry.getPath();
		e.status = STATUS_PENDING;
		e.minetype = (entry.getMIMEStr());
		// Entries built from an ExplorerEntry are marked as view requests and carry its name as
		// title.
		e.flag = RemoteServiceEntry.FLAG_VIEW_REQUEST;
		e.title = entry.getName();

		return e;
	}

	
	public static Intent newIntent(String action, long id) {
		return new Intent(action).putExtra(EXTRA_ID, id);
	}

	public static void view(Context context, String path, String mimetype) {
		try {
			Uri uri;
			// Paths starting with "/" become file URIs, and anything else is parsed as a URI. Any
			// failure, such as no matching activity, is swallowed.
			if (path.startsWith("/"))
				uri = Uri.fromFile(new File(path));
			else
				uri = Uri.parse(path);
			Intent i = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			i.setDataAndType(uri, mimetype);
			context.startActivity(i);
		} catch (Exception e) {
			// pass
		}
	}

}
