package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnInterstitialShowListener;

/**
 * Unity's interstitial listener: a load that fails (startFailed) and the SDK's show events.
 */
public interface NoxInterstitialListener extends OnAdCacheStartListener, OnInterstitialShowListener {
}
