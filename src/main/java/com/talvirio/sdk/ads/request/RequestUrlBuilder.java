package com.talvirio.sdk.ads.request;

import android.net.Uri;
import android.text.TextUtils;

import com.talvirio.sdk.common.context.AppInfo;
import com.talvirio.sdk.common.context.BaseContext;
import com.talvirio.sdk.setting.constants.SettingConstants;

/**
 * Builds the url of a tracking request: resolved against the server address when relative, with
 * the app's key and token added as query parameters.
 */
public class RequestUrlBuilder {

    public static String build(BaseContext context, String url) {
        String resolved = SettingConstants.resolve(url);
        // Without app info the resolved url goes out unchanged, with no key or token.
        if (TextUtils.isEmpty(resolved) || context == null || context.getAppInfo() == null) {
            return resolved;
        }
        AppInfo appInfo = context.getAppInfo();
        Uri.Builder builder = Uri.parse(resolved).buildUpon();
        // An empty key or token is left out instead of being sent empty. appendQueryParameter
        // encodes the value, so "id=1" becomes "id=1&app_key=K&token=T".
        if (!TextUtils.isEmpty(appInfo.getAppkey())) {
            builder.appendQueryParameter("app_key", appInfo.getAppkey());
        }
        if (!TextUtils.isEmpty(appInfo.getToken())) {
            builder.appendQueryParameter("token", appInfo.getToken());
        }
        return builder.build().toString();
    }
}
