/*
 * Reports how a TritonAudioAd load ended: success, or an error code with a message.
 */
package com.talvirio.sdk.ads.adapters.triton;

public interface OnTritonAudioAdLoadListener {
    public void onLoadSuccess();

    public void onLoadFailed(int errorCode, String error);
}
