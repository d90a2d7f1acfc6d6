package com.talvirio.sdk.ads.listener;

/**
 * Events of the media view of a native ad.
 */
public interface NoxMediaListener {
}
