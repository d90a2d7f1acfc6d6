/*
 * Holds one process-wide TritonAudioConfig that setConfig replaces; it is null until the first
 * set, and TritonAdapter reads it on every load.
 */
package com.talvirio.sdk.ads.adapters.triton;

public class TritonAudioConfigManager {

    private static TritonAudioConfig audioConfig;

    public static void setConfig(TritonAudioConfig config) {
        audioConfig = config;
    }

    public static TritonAudioConfig getAudioConfig() {
        return audioConfig;
    }
}
