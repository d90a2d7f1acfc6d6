package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.listener.OnAdCacheStartListener;
import com.talvirio.sdk.export.listener.OnRewardedVideoShowListener;

/**
 * Unity's rewarded video listener: a load that fails (startFailed) and the SDK's show events.
 */
public interface NoxRewardVideoAdListener extends OnAdCacheStartListener, OnRewardedVideoShowListener {
}
