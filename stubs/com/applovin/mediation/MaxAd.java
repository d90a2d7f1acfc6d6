/*
 * Stand-in for the AppLovin MAX SDK: a loaded MAX ad. Only toString() is read (HookManager parses
 * it with DuplicateMaxAd), so it prints the fields as "MaxAd{key=value, ...}".
 */
package com.applovin.mediation;

/**
 * Unlike the MAX SDK's MaxAd, no getters here.
 */
public class MaxAd {

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String thirdPartyAdPlacementId;
    private final String networkName;

    public MaxAd(String adUnitId, MaxAdFormat format, String thirdPartyAdPlacementId, String networkName) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.thirdPartyAdPlacementId = thirdPartyAdPlacementId;
        this.networkName = networkName;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", format=" + format + ", thirdPartyAdPlacementId="
                + thirdPartyAdPlacementId + ", networkName='" + networkName + "'}";
    }
}
