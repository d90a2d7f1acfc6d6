package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.listener.OnAdCacheWaitListener;

/**
 * Unity's wait for a placement's ad to be cached, handed to the SDK as it is.
 */
public interface NoxOnWaitListener extends OnAdCacheWaitListener {
}
