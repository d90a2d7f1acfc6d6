/*
 * Stand-in for Facebook login; no sign-in happens here. logIn starts the sign-in screen for a
 * result (REQUEST_CODE) and nothing answers it; whoever delivers the activity result decides the
 * outcome: RESULT_OK with the EXTRA_* texts of a token signs in (the token becomes the current
 * one, for the asked permissions), RESULT_OK without a token is an error, any other result a
 * cancel. The registered callback hears it through the callback manager. logOut drops the token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_SIGN_IN = "com.facebook.login.SIGN_IN";
    public static final String EXTRA_TOKEN = "com.facebook.login.TOKEN";
    public static final String EXTRA_APPLICATION_ID = "com.facebook.login.APPLICATION_ID";
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";

    private static LoginManager instance;

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;
    private Collection<String> permissions;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        this.permissions = permissions;
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN), REQUEST_CODE);
    }

    public void logOut() {
        // The Facebook SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        if (callbackManager != this.callbackManager || requestCode != REQUEST_CODE) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else if (token == null) {
            callback.onError(new FacebookException("Login failed: the result has no access token"));
        } else {
            Date now = new Date();
            // Every asked permission counts as granted and none as declined; on Facebook the user
            // may decline some.
            AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_APPLICATION_ID),
                    data.getStringExtra(EXTRA_USER_ID), new HashSet<>(permissions), new HashSet<String>(),
                    new Date(now.getTime() + TimeUnit.DAYS.toMillis(60)), now);
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
        }
        return true;
    }
}
