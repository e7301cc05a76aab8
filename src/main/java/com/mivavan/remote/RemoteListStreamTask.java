/*
 * Sets up streaming for a batch of remote entries in the background. It reuses the database record
 * for each source or inserts a new one, then collects the stream URLs in input order.
 */
package com.mivavan.remote;

import android.content.Context;

import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.model.RemoteServiceEntry;

import java.util.ArrayList;

class RemoteListStreamTask extends BaseTask.SimpleTask<RemoteEntry, ArrayList<String>>{

    final RemoteServiceImpl service;

    RemoteListStreamTask(RemoteServiceImpl service, Context c) {
        super(c);
        this.service = service;
    }

    void stop() {
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        // Counts the task as running with the service; handleListStreaming's success and failure
        // callbacks pair it with onProcessingFinished.
        service.newRunning();
    }

    @Override
    protected ArrayList<String> doInBackground(RemoteEntry... params) {
        final ArrayList<String> urls = new ArrayList<String>();
        for(RemoteEntry remoteSrc : params){
            RemoteServiceEntry entry = RemoteService.createServiceEntry(remoteSrc);

            long id = service.mHelper.existedViewRequest(entry.src);
            if(id != -1L)
                entry.id = id;
            else
                entry.id = service.mHelper.insertRemoteServiceEntry(entry);

            if(service.setupStreaming(entry) == RemoteService.STATUS_SUCCESSFUL){
                urls.add(entry.dest);
            }else {
                // The first failure ends the whole batch: fail reports that entry's reason, and
                // the URLs gathered so far are dropped.
                fail(entry.reason);
                return null;
            }
        }


        return urls;
    }
}
