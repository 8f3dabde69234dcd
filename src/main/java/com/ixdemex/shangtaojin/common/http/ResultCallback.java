/*
 * Adapts xUtils CommonCallback so subclasses only have to implement onSuccess. Errors go to
 * onFailure by default, and cancel, finish and start do nothing unless overridden.
 */
package com.ixdemex.shangtaojin.common.http;

import org.xutils.common.Callback;

/**
 * Base callback for request results, with no-op defaults for the
 * cancel and finish notifications.
 * @param <ResultType> result type
 */


public abstract class ResultCallback<ResultType> implements Callback.CommonCallback<ResultType> {

    public void onError(Throwable ex, boolean isOnCallback) {
        // A subclass that overrides onError, as MemberApi's update callback does, skips this
        // routing to onFailure.
        onFailure(ex, isOnCallback);
    }

    public void onCancelled(Callback.CancelledException cex) {
        // No-op by default.
    }

    public void onFinished() {
        // No-op by default.
    }

    public abstract void onSuccess(ResultType result);

    public void onFailure(Throwable ex, boolean isOnCallback) {
    }

    public void onStart() {
    }


}
