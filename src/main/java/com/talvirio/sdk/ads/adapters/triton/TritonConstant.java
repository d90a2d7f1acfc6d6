package com.talvirio.sdk.ads.adapters.triton;

import com.talvirio.sdk.setting.constants.SettingConstants;

public class TritonConstant {

    /**
     * Fixed test endpoint that TritonAudioAd always loads from.
     */
    public static final String TEST_URL = "http://od-spy.live.streamtheworld.com/ondemand/ars?scenario=vast-multiple-media&stn=nox123";
    public static final String AD_URL = "";

    /**
     * The url on the server that the setting telnono.server.url names, when a run sets it (the
     * path and query stay); else the url as it is.
     */
    static String serverUrl(String url) {
        String server = System.getProperty(SettingConstants.SERVER_URL_PROPERTY);
        return server == null ? url : SettingConstants.resolve(url.replaceFirst("^\\w+://[^/]*/?", ""));
    }

}
