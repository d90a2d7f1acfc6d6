package com.talvirio.sdk.ads.adapters.triton;

public class TritonConstant {

    /**
     * Fixed test endpoint that TritonAudioAd always loads from.
     */
    public static final String TEST_URL = "http://od-spy.live.streamtheworld.com/ondemand/ars?scenario=vast-multiple-media&stn=nox123";
    public static final String AD_URL = "";

}
