package com.telnono.noxmobiunityplugin;

/**
 * Unity's Facebook login callbacks; a cancelled login arrives as onFailed("Canceled").
 */
public interface LoginListener {
    void onSuccess();

    void onFailed(String message);

    /**
     * Separate from onFailed: logging out is not a failed login.
     */
    void onLogOut();
}
