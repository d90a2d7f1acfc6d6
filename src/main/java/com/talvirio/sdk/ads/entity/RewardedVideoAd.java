package com.talvirio.sdk.ads.entity;

/**
 * A rewarded video ad loaded through an adapter.
 */
public class RewardedVideoAd extends NoxAd {
}
