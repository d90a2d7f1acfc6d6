package com.telnono.sdk.kit.proxy.entity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

/**
 * Thin wrapper over one FirebaseRemoteConfigValue; each accessor delegates to it directly.
 */
public class NoxConfigValue {

    /**
     * Indicates that the value returned is statically defined.
     */
    public static final int SOURCE_STATIC = 0;
    /**
     * Indicates that the value returned was loaded from the default config.
     */
    public static final int SOURCE_DEFAULT = 1;
    /**
     * Indicates the value returned was retrieved from the Remote Config server.
     */
    public static final int SOURCE_REMOTE = 2;

    private FirebaseRemoteConfigValue firebaseRemoteConfigValue;

    /**
     * A null argument is accepted here, but every accessor will then throw a NullPointerException.
     */
    public static NoxConfigValue create(FirebaseRemoteConfigValue firebaseRemoteConfigValue) {
        NoxConfigValue noxConfigValue = new NoxConfigValue();
        noxConfigValue.firebaseRemoteConfigValue = firebaseRemoteConfigValue;
        return noxConfigValue;
    }

    /**
     * Gets the fetched config as a {@code boolean}.
     *
     * @return The fetched value as {@code boolean}.
     * @throws IllegalArgumentException The fetched value cannot be interpreted as a {@code boolean}.
     */
    public boolean asBoolean() throws IllegalArgumentException {
        return firebaseRemoteConfigValue.asBoolean();
    }


    /**
     * Gets the fetched config as a byte[].
     */
    public byte[] asByteArray() {
        return firebaseRemoteConfigValue.asByteArray();
    }

    /**
     * Gets the fetched config as a {@code double}.
     *
     * @return The value as {@code double}.
     * @throws IllegalArgumentException The value could not be interpreted as a double.
     */
    public double asDouble() throws IllegalArgumentException {
        return firebaseRemoteConfigValue.asDouble();
    }

    /**
     * Gets the fetched config as a {@code long}.
     *
     * @return The value as {@code long}.
     * @throws IllegalArgumentException The value cannot be interpreted as a {@code long}.
     */
    public long asLong() throws IllegalArgumentException {
        return firebaseRemoteConfigValue.asLong();
    }

    /**
     * Gets the fetched config as a String.
     *
     * @return The fetched value as String.
     */
    public String asString() {
        return firebaseRemoteConfigValue.asString();
    }

    /**
     * Indicates source of the fetched config.
     *
     * @return Source of the value.
     */
    public int getSource() {
        return firebaseRemoteConfigValue.getSource();
    }

    @Override
    public String toString() {
        // Delegates to asString(), so printing this object shows the config value itself.
        return asString();
    }

    /**
     * Private so instances come only from create().
     */
    private NoxConfigValue() {
    }
}
