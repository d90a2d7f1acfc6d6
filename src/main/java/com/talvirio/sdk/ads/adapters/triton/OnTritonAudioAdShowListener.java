/*
 * Receives TritonAudioAd playback events: impression as onShow, close, click, and show errors with
 * a code and message.
 */
package com.talvirio.sdk.ads.adapters.triton;

public interface OnTritonAudioAdShowListener {
    public void onShow();

    public void onClose();

    public void onShowError(int errorCode, String error);

    public void onClick();
}
