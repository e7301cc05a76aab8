package com.mivavan.remote;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.util.PathHelper;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.model.RemoteServiceEntry;

import java.util.ArrayList;

/**
 * Streams entries through one HTTP server, created on first use and reused for every later stream
 * from this service.
 */
public abstract class RemoteServiceImpl<E extends ExplorerEntry> extends RemoteService<E> {

    protected HttpServerWrapper mHttpServer;

    @Override
    public void handleStreaming(final Intent intent) {

        RemoteEntry remoteSrc  = intent.getParcelableExtra(EXTRA_SRC);
        // counted until the setup ends, so the service does not stop before the server runs
        newRunning();

        //Set up the streaming in the background, then open a viewer for the stream URL
        new BaseTask.SimpleTask<RemoteEntry, Intent>(this){

            @Override
            protected Intent doInBackground(RemoteEntry... params) {
                ExplorerEntry remoteEntry = params[0];
                RemoteServiceEntry entry = createServiceEntry(remoteEntry);
                entry.createdTime = System.currentTimeMillis();

                // check to see if the stream request is already added or not
                long id = RemoteServiceImpl.this.mHelper.existedViewRequest(entry.src);
                // -1 means no view request exists yet for this source. Reusing the stored id keeps
                // repeated streaming of the same source from inserting duplicate rows.
                if(id != -1L)
                    entry.id = id;
                else
                    entry.id = RemoteServiceImpl.this.mHelper.insertRemoteServiceEntry(entry);

                // The viewer is opened only when setupStreaming returns STATUS_SUCCESSFUL, the
                // status it sets after a URL was generated. On failure nothing opens and the
                // failure stays recorded in the database.
                if (RemoteServiceImpl.this.setupStreaming(entry) == STATUS_SUCCESSFUL){
                    // The new-task flag is needed because the activity is started from a service
                    // context.
                    Intent intent = new Intent(Intent.ACTION_VIEW).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse(entry.dest), remoteEntry.getMIMEStr());

                    // Subtitles are looked up only for video types, and before startActivity, so
                    // that the "subs" extra is already in the intent.
                    if (params[0].getMIMEStr().startsWith("video/"))
                        RemoteServiceImpl.this.setupVideoSubtitle(intent, remoteEntry);

                    // A failure to launch, such as no app handling the type, is ignored. The
                    // stream stays set up.
                    try {
                        RemoteServiceImpl.this.startActivity(intent);
                    } catch (Exception e){
                    }
                }
                RemoteServiceImpl.this.onProcessingFinished();
                return null;
            }
        }.execute(remoteSrc);
    }

    @Override
    public void handleListStreaming(Intent intent) {
        ArrayList<RemoteEntry> remoteSrcs = intent.getParcelableArrayListExtra(EXTRA_SRC);

        // A null or empty list starts no task, so no broadcast is sent and onProcessingFinished is
        // not called.
        if(remoteSrcs != null && !remoteSrcs.isEmpty())
            new RemoteListStreamTask(this, this)
            .setCallback(new TaskCallBack.SimpleTaskCallback<ArrayList<String>>() {

                @Override
                public void onSuccess(ArrayList<String> result) {
                    final Bundle data = new Bundle();
                    data.putStringArrayList(EXTRA_SRC, result);
                    final Intent intent = new Intent(ACTION_STREAM_ALREADY_LIST)
                                        .putExtras(data);
                    RemoteServiceImpl.this.sendBroadcast(intent);

                    RemoteServiceImpl.this.onProcessingFinished();
                }

                @Override
                public void onFail(Throwable exception) {
                    // Failure sends the same action without the "_src" extra, so receivers must
                    // handle the missing list.
                    RemoteServiceImpl.this.sendBroadcast(new Intent(ACTION_STREAM_ALREADY_LIST));

                    RemoteServiceImpl.this.onProcessingFinished();
                }
            })
            .execute(remoteSrcs.toArray(new RemoteEntry[remoteSrcs.size()]));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the streaming server does not outlive the service
        if (mHttpServer != null && mHttpServer.isAlive())
            mHttpServer.stop();
    }

    /**
     * Sets up the HTTP server to stream the entry. The streaming URL is stored in
     * entry.dest and the resulting status is saved and returned.
     * @param entry
     */
    protected int setupStreaming(RemoteServiceEntry entry) {
        try {
            // Built once. Later calls only start it if needed and generate URLs.
            if(mHttpServer == null) {
                mHttpServer = new HttpServerWrapper(this) {

                    @Override
                    public StreamHandler getStreamingHandler(Context context) {
                        return new StreamHandler(RemoteServiceImpl.this, RemoteServiceImpl.this.mHandler) {
                            @Override
                            public void onShouldStop() {
                                // When the handler asks to stop, the server is stopped first, and
                                // only then is the service told that processing finished.
                                stop();
                                RemoteServiceImpl.this.onProcessingFinished();
                            }
                        };
                    }

                };
            }

            // newRunning is counted only when the server is started here, not once per stream.
            if (!mHttpServer.isAlive()) {
                mHttpServer.start();
                newRunning();
            }

            entry.dest = mHttpServer.genStreamUrl(entry);
            entry.status = STATUS_SUCCESSFUL;
        } catch (Exception ex){
            ex.printStackTrace();
            entry.status = STATUS_FAILED;
            entry.reason = ex.getMessage();
        }

        // The status is persisted on both success and failure.
        mHelper.updateRemoteEntryStatus(entry);

        return entry.status;
    }

    /**
     * Looks for a file at the source path with its extension replaced by srt. If that file exists
     * and streams successfully, its URL is attached as the "subs" extra.
     */
    protected void setupVideoSubtitle(Intent intent, ExplorerEntry src) {
        String subPath = new PathHelper(src.getPath())
                    .replaceExtension("srt");
        ExplorerEntry subEntry = MasterFactory.getInstance().isExist(subPath);

        if(subEntry != null){
            RemoteServiceEntry sub = createServiceEntry(subEntry);
            sub.createdTime = System.currentTimeMillis();

            long id = mHelper.existedViewRequest(sub.src);
            if(id != -1L)
                sub.id = id;
            else
                sub.id = mHelper.insertRemoteServiceEntry(sub);

            // A failed subtitle stream leaves the intent unchanged, but STATUS_FAILED is still saved
            // for the subtitle entry.
            if(setupStreaming(sub) == STATUS_SUCCESSFUL){
                Uri[] subUri = new Uri [] {Uri.parse(sub.dest)};
                intent.putExtra("subs", subUri);
            }
        }

    }


}
