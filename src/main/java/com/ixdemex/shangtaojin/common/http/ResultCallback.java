package com.ixdemex.shangtaojin.common.http;

import org.xutils.common.Callback;

/**
 * Base callback for request results, with no-op defaults for the
 * cancel and finish notifications.
 * @param <ResultType> result type
 */


public abstract class ResultCallback<ResultType> implements Callback.c<ResultType> {

    public abstract void a(Throwable ex, boolean isOnCallback);

    public void a(Callback.CancelledException cex) {
        // No-op by default.
    }

    public void a() {
        // No-op by default.
    }

    public abstract void a(ResultType result);


}
