package com.talvirio.sdk.ads.adapters.triton;

import android.os.Bundle;

import com.talvirio.sdk.setting.constants.SettingConstants;

/**
 * Immutable config built only through Builder; host falls back to the default when left unset.
 */
public class TritonAudioConfig {
    private String host;
    private String stationId;
    private Bundle extraParams;

    private TritonAudioConfig(Builder builder) {
        // Keep the default host unless one was set on the builder
        if (builder.host != null) {
            host = builder.host;
        }
        stationId = builder.stationId;
        // The Bundle is stored as given, so later changes by the caller show up in the request
        // parameters.
        extraParams = builder.params;
    }

    /**
     * When no host was set: the default host, or the server that the setting telnono.server.url
     * names when a run sets it.
     */
    public String getHost() {
        return host != null ? host : System.getProperty(SettingConstants.SERVER_URL_PROPERTY, "cmod.live.streamtheworld.com");
    }

    public String getStationId() {
        return stationId;
    }

    public Bundle getExtraParams() {
        return extraParams;
    }

    public static class Builder {
        private String host;
        private String stationId;
        private Bundle params;

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public Builder setStationId(String stationId) {
            this.stationId = stationId;
            return this;
        }

        public Builder setExtraParams(Bundle params) {
            this.params = params;
            return this;
        }

        public TritonAudioConfig build() {
            return new TritonAudioConfig(this);
        }
    }

}
