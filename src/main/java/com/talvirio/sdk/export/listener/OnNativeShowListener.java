package com.talvirio.sdk.export.listener;

/**
 * Events of a shown native (template) ad.
 */
public interface OnNativeShowListener {
    void onTemplateImpression();

    void onTemplateClick();

    /**
     * Called on a failure of the native template, with its code and message.
     */
    void onTemplateError(int code, String msg);
}
