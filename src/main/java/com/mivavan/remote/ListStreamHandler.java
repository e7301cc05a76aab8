/*
 * Stream handler for list streaming: when asked to stop, it cancels its task and tells that task's
 * service that processing has finished.
 */
package com.mivavan.remote;

import android.content.Context;
import android.os.Handler;

class ListStreamHandler extends StreamHandler {
    final RemoteListStreamTask task;

    ListStreamHandler(RemoteListStreamTask task, Context c, Handler mHandler) {
        super(c, mHandler);
        this.task = task;
    }

    @Override
    public void onShouldStop() {
        task.stop();
        task.service.onProcessingFinished();
    }
}
