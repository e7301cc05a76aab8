package com.mivavan.explorercore.util.asynctask;

/**
 * Receives a BaseTask's reports, then either its result or its failure.
 */
public interface TaskCallBack<Report, Result> {
    void onReport(Report report);

    void onSuccess(Result result);

    void onFail(Throwable exception);

    /**
     * For tasks that report nothing.
     */
    public static abstract class SimpleTaskCallback<Result> implements TaskCallBack<Void, Result> {
        @Override
        public void onReport(Void report) {
        }
    }
}
