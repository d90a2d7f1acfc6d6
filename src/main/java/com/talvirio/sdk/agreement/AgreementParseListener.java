package com.talvirio.sdk.agreement;

import com.talvirio.sdk.agreement.vast.VastEntity;

/**
 * Progress and result of parsing a VAST ad.
 */
public interface AgreementParseListener {
    void onStartParse();

    void onParseSuccess(VastEntity vastEntity);

    void onParseFailed();

    void onParseCanceled();
}
