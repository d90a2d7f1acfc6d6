package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.listener.OnVideoShowListener;

/**
 * The SDK's video show listener over Unity's video listener.
 */
public class OnVideoShowListenerProxy implements OnVideoShowListener {
    /**
     * The Unity listener the SDK's show events are meant for.
     */
    private final NoxVideoAdListener listener;

    public OnVideoShowListenerProxy(NoxVideoAdListener listener) {
        this.listener = listener;
    }
}
