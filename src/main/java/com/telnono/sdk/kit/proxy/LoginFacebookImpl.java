/*
 * Wraps Facebook's LoginManager: login starts the login flow with the public_profile permission,
 * and the callback manager made at registration turns the activity result into a call on the kit's
 * listener. Success carries the access token wrapped in LoginAccessToken; cancel and error map to
 * onCancel and to onFailed with the error's message. logOut and getAccessToken go straight to the
 * Facebook SDK's current state.
 */
package com.telnono.sdk.kit.proxy;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.telnono.sdk.kit.proxy.entity.LoginAccessToken;
import com.telnono.sdk.kit.proxy.i.Login;
import com.telnono.sdk.kit.proxy.i.LoginResultAction;
import com.telnono.sdk.kit.proxy.listener.LoginListener;

import java.util.Collections;

/**
 * Facebook login: the result of login() comes back through onActivityLoginResult, and reaches the
 * listener registered last.
 */
public class LoginFacebookImpl implements Login, LoginResultAction {

    /**
     * Null until registerLoginCallBack; replaced by each new registration.
     */
    private CallbackManager callbackManager;

    @Override
    public void registerLoginCallBack(final LoginListener loginListener) {
        // A fresh manager per registration, so earlier listeners stop hearing results once
        // onActivityLoginResult feeds the new one.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Wrapped so callers see the kit's LoginAccessToken rather than Facebook's type.
                loginListener.onSuccess(new LoginAccessToken(loginResult.getAccessToken()));
            }

            @Override
            public void onCancel() {
                loginListener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                loginListener.onFailed(error.getMessage());
            }
        });
    }

    @Override
    public void login(Activity activity) {
        LoginManager.getInstance().logIn(activity, Collections.singletonList("public_profile"));
    }

    @Override
    public void logOut() {
        // Clears the Facebook login state; no listener callback is made here.
        LoginManager.getInstance().logOut();
    }

    /**
     * Null when nobody is logged in.
     */
    @Override
    public LoginAccessToken getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken == null ? null : new LoginAccessToken(accessToken);
    }

    /**
     * Results that come before any callback is registered have nobody to reach and are ignored.
     */
    @Override
    public void onActivityLoginResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
