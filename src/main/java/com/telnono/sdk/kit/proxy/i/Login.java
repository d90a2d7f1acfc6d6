/*
 * Login contract: register a listener, start login from an Activity, log out, and read the current
 * token as a LoginAccessToken.
 */
package com.telnono.sdk.kit.proxy.i;

import android.app.Activity;

import com.telnono.sdk.kit.proxy.entity.LoginAccessToken;
import com.telnono.sdk.kit.proxy.listener.LoginListener;

public interface Login {
    void registerLoginCallBack(LoginListener loginListener);

    void login(Activity activity);

    void logOut();

    LoginAccessToken getAccessToken();
}
