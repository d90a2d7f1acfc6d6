package com.talvirio.sdk.ads.entity;

/**
 * An interstitial ad loaded through an adapter or won by a DSP bid.
 */
public class InterstitialAd extends NoxAd {
}
