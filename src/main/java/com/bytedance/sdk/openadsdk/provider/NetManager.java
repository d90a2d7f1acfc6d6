/*
 * A process-wide holder of a single network client: both the manager and its client are created
 * once, when the class loads, and are then reused.
 */
package com.bytedance.sdk.openadsdk.provider;

import com.bytedance.sdk.component.net.NetClient;

/** Holds the library's one HTTP client. */
public class NetManager {

    private static final NetManager INSTANCE = new NetManager();

    private final NetClient client = new NetClient();

    public static NetManager getInstance() {
        return INSTANCE;
    }

    public NetClient getClient() {
        return client;
    }
}
