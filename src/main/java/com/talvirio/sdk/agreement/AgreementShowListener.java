package com.talvirio.sdk.agreement;

/**
 * Events of a VAST ad being played.
 */
public interface AgreementShowListener {
    void onImpression();

    void onClick(String clickUrl);

    void onMediaFinish();

    void onEndCardShow();

    void onClose();

    void onShowError(int code, String msg);
}
