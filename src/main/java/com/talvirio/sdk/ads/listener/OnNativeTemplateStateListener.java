package com.talvirio.sdk.ads.listener;

/**
 * State of a native template, registered per template.
 */
public interface OnNativeTemplateStateListener {
}
