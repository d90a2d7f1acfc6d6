/*
 * Stand-in for Firebase core (com.google.firebase:firebase-common): the app-wide Firebase instance.
 * initializeApp makes the default instance on its first call and returns it after that.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }
}
