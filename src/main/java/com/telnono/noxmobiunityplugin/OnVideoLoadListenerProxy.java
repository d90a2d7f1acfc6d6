package com.telnono.noxmobiunityplugin;

import com.talvirio.sdk.export.listener.OnVideoLoadListener;

/**
 * The SDK's video load listener over Unity's video listener.
 */
public class OnVideoLoadListenerProxy implements OnVideoLoadListener {
    /**
     * The Unity listener the SDK's load events are meant for.
     */
    private final NoxVideoAdListener listener;

    public OnVideoLoadListenerProxy(NoxVideoAdListener listener) {
        this.listener = listener;
    }
}
