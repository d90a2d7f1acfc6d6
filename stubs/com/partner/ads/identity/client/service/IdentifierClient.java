/*
 * Stand-in for a partner's device-identity client (the real one asks the partner's identity
 * service): the id is a hash of the device's build fingerprint, the same for every call.
 */
package com.partner.ads.identity.client.service;

import android.os.Build;

public class IdentifierClient {

    private static final IdentifierClient INSTANCE = new IdentifierClient();

    public static IdentifierClient getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return Integer.toHexString(Build.FINGERPRINT.hashCode());
    }
}
