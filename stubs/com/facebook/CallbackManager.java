/*
 * Stand-in for the Facebook SDK's callback manager: hands the activity results it gets to the
 * login manager (see login/LoginManager).
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public class CallbackManager {

    /** Answers whether the result was the sign-in's (and so was handled). */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
