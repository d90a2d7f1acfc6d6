package com.telnono.sdk.kit.proxy.listener;

import com.telnono.sdk.kit.proxy.entity.LoginAccessToken;

/**
 * Result of a login started with Login.login.
 */
public interface LoginListener {
    /**
     * Gets the current Facebook token wrapped in the kit's own type.
     */
    void onSuccess(LoginAccessToken loginAccessToken);

    /**
     * The Facebook exception's message, which may be null.
     */
    void onFailed(String message);

    void onCancel();
}
