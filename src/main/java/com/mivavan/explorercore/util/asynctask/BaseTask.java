/*
 * An AsyncTask base that records failure instead of throwing. Background code calls fail, and
 * onPostExecute then sends either the error or the result to an optional callback, unless the task
 * was cancelled. Published progress values go to the callback's onReport. ExecutorHelper starts
 * any AsyncTask on the shared thread pool from API 11 on, and SimpleTask fixes the progress type
 * to Void.
 */
package com.mivavan.explorercore.util.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

public abstract class BaseTask<Params, Report, Result> extends AsyncTask<Params, Report, Result>{

    private Context mContext = null;
    private Throwable mError = null;
    private boolean mIsFailed = false, mIsDone = false;
    protected TaskCallBack<Report, Result> mCallback;

    protected BaseTask(Context context) {
        this.mContext = context;
    }

    protected Context getContext(){
        return mContext;
    }
    /**
     * Returns this so the callback can be set in the same expression that starts the task.
     */
    public final BaseTask<Params, Report, Result> setCallback(TaskCallBack<Report, Result> mCallback) {
        this.mCallback = mCallback;
        return this;
    }

    @Override
    protected void onProgressUpdate(Report... len) {
        // Only the first value of each publishProgress call is forwarded to the callback.
        if (mCallback != null)
            mCallback.onReport(len[0]);
    }

    @Override
    protected final void onPostExecute(Result result) {
        // isDone becomes true here on the UI thread whether or not a callback is set; a failure
        // recorded by fail wins over the returned result.
        mIsDone = true;
        if (!isCancelled() && mCallback != null) {
            if (mIsFailed)
                mCallback.onFail(mError);
            else {
                mCallback.onSuccess(result);
            }
        }
    }

    protected final void fail(int msgResId) {
        fail(mContext.getString(msgResId));
    }

    protected final void fail(String message) {
        fail(new Throwable(message));
    }

    /**
     * Only records the error; background work keeps running until it returns, and its result is
     * then not passed to onSuccess.
     */
    protected final void fail(Throwable ex) {
        mIsFailed = true;
        mError = ex;
    }

    public boolean isFailed() {
        return mIsFailed;
    }

    public boolean isDone() {
        return mIsDone;
    }

    /**
     * An interruption is printed and swallowed, so the sleep can end early without the caller
     * knowing.
     */
    protected void trySleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /*
     * Helper
     */
    public static class ExecutorHelper {
        public static <P> void executeParallel(AsyncTask<P, ?, ?> task, P... params) {
            // From API 11 on, executeOnExecutor with THREAD_POOL_EXECUTOR lets the task run
            // alongside others; older versions call plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
            } else {
                task.execute(params);
            }
        }
    }

    public static abstract class SimpleTask<Params, Result> extends BaseTask<Params, Void, Result>{
        protected SimpleTask(Context context) {
            super(context);
        }
    }
}
