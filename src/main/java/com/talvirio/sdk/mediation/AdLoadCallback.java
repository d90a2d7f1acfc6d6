package com.talvirio.sdk.mediation;

/**
 * The single outcome of a mediation load: the ad, or an error (code -3 on a rewarded load means
 * do not retry).
 */
public interface AdLoadCallback<T> {
    /**
     * The ad may be null when a native load returns no ad.
     */
    void onExecutorSuccess(T ad);

    /**
     * The code -3 is LoadDispatcher.ERROR_NOT_SUPPORT.
     */
    void onExecutorFailed(int errorCode, String errorMsg);
}
