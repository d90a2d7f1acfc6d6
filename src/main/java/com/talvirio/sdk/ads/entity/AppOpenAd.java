package com.talvirio.sdk.ads.entity;

/**
 * An app-open ad loaded through an adapter.
 */
public class AppOpenAd extends NoxAd {
}
