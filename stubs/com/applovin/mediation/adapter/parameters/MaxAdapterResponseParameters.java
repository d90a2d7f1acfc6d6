/*
 * Stand-in for the AppLovin MAX SDK: the parameters MAX hands a network adapter for a load.
 */
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public class MaxAdapterResponseParameters {

    private final String thirdPartyAdPlacementId;
    private final Bundle serverParameters;

    public MaxAdapterResponseParameters(String thirdPartyAdPlacementId, Bundle serverParameters) {
        this.thirdPartyAdPlacementId = thirdPartyAdPlacementId;
        this.serverParameters = serverParameters;
    }

    public String getThirdPartyAdPlacementId() {
        return thirdPartyAdPlacementId;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }
}
