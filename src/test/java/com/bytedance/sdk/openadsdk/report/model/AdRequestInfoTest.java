package com.bytedance.sdk.openadsdk.report.model;

import static org.junit.Assert.assertEquals;

import com.bytedance.sdk.openadsdk.core.AppContext;
import com.bytedance.sdk.openadsdk.core.UserInfoManager;
import com.measure.sdk.core.internal.adid.AdIdProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRequestInfoTest {

    // The JSON keys are hidden strings that stay undecoded (all ""), so each put replaces the one
    // before: a whole run leaves the nested device object, whose last value is the advertising id.
    @Test
    public void toJsonRunsThroughToTheDeviceObject() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // User data is set before toJson so that the run passes through the user part too.
        UserInfoManager.getInstance().setUserData("{\"user_id\":\"u1\"}");
        JSONObject json = AdRequestInfo.create().setAppId("app").setCodeId("code").setWidth(320)
                .setOrientation(1).setSessionId("s").toJson();
        assertEquals(1, json.length());
        // The advertising id comes from the same singleton the request reads, so the test holds
        // whatever id the environment gives.
        assertEquals(AdIdProvider.getInstance().getAdId(), json.getJSONObject("").getString(""));
    }
}
