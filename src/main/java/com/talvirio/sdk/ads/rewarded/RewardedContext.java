/*
 * Sends one POST per reward to the reward callback address through a BaseManager bound to this
 * context. The result is only logged, so callers get nothing back, and a failed send is not
 * retried in this class.
 */
package com.talvirio.sdk.ads.rewarded;

import android.content.Context;

import com.talvirio.sdk.common.context.AppInfo;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.entity.SDKResponseEntity;
import com.talvirio.sdk.log.AdLogger;
import com.talvirio.sdk.network.callback.ApiCallback;
import com.talvirio.sdk.network.manager.BaseManager;
import com.talvirio.sdk.network.response.ApiResponse;
import com.talvirio.sdk.setting.constants.SettingConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server that a rewarded video earned its reward, so the app's server can grant it.
 */
public class RewardedContext extends BaseContext {

    /**
     * Field initializers run after super(...) returns, so the manager is bound to a context whose
     * parent is already set.
     */
    private final BaseManager<RewardedContext> manager = new BaseManager<>(this);

    public RewardedContext(BaseContext parentContext, Context context) {
        super(parentContext, context);
    }

    public void invokeServerCallback(final String unitUUID) {
        Map<String, Object> body = new HashMap<>();
        AppInfo appInfo = getAppInfo();
        // Without AppInfo the body is sent without appKey and token rather than aborting the call.
        if (appInfo != null) {
            body.put("appKey", appInfo.getAppkey());
            body.put("token", appInfo.getToken());
        }
        // unitId is put even when unitUUID is null, because HashMap accepts null values.
        body.put("unitId", unitUUID);
        body.put("geo", getGeo());
        // The device clock in epoch milliseconds at the moment the body is built, not when the
        // POST leaves.
        body.put("ts", System.currentTimeMillis());
        manager.post(SettingConstants.REWARD_CALLBACK_URL, body, new ApiCallback<SDKResponseEntity>() {
            @Override
            public void onSuccess(ApiResponse<SDKResponseEntity> response) {
                AdLogger.log("[RewardedContext] reward callback sent for " + unitUUID);
            }

            @Override
            public void onFailure(ApiResponse<SDKResponseEntity> response) {
                // Logs the server's errNum and message with the unit id, so a failed reward can be
                // traced to its unit.
                AdLogger.error("[RewardedContext] reward callback failed for " + unitUUID
                        + " code:" + response.getErrNum() + ", message:" + response.getMessage());
            }
        });
    }
}
