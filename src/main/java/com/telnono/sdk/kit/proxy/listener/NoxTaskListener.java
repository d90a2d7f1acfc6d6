package com.telnono.sdk.kit.proxy.listener;

/**
 * Result of an asynchronous kit call: exactly one of the three is called.
 */
public interface NoxTaskListener<T> {
    void onSuccess(T result);

    void onCancel();

    /**
     * Through Util, e is the task's exception.
     */
    void onFailed(Exception e);
}
