package com.talvirio.sdk.ads.entity;

/**
 * An audio ad loaded through an adapter.
 */
public class AudioAd extends NoxAd {
}
