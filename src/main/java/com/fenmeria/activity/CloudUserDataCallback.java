package com.fenmeria.activity;

import com.fenmeria.util.timeutil.TimeCallback;

import java.util.Date;

/**
 * A callback with a success and a failure side. It also serves as a time lookup callback
 * (TimeUtil.fetchTimeOnce): the time found comes to onSuccess as a Date, a failed lookup to
 * onFailure, so such a callback is declared with T = Date.
 */
public interface CloudUserDataCallback<T> extends TimeCallback {

    void onSuccess(T result);

    void onFailure(Exception exception);

    @SuppressWarnings("unchecked")
    @Override
    default void onTimeReceived(long currentTimeMillis) {
        onSuccess((T) new Date(currentTimeMillis));
    }

    @Override
    default void onError(Exception e) {
        onFailure(e);
    }
}
