/*
 * Replacement for a Firebase Remote Config value (see FirebaseRemoteConfig): the text of a key with
 * its source, read as the asked type. A static value (no default, nothing fetched) reads as "", 0
 * or false.
 */
package com.google.firebase.remoteconfig;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps a key's text and source and reads it as the asked type; numbers give 0 for a static
 * source, and asBoolean takes the listed words after trimming and lower-casing, otherwise it
 * throws.
 */
public class FirebaseRemoteConfigValue {
    private static final List<String> TRUE = Arrays.asList("1", "true", "t", "yes", "y", "on");
    private static final List<String> FALSE = Arrays.asList("0", "false", "f", "no", "n", "off", "");

    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public String asString() {
        return value;
    }

    public byte[] asByteArray() {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    public boolean asBoolean() throws IllegalArgumentException {
        String text = value.trim().toLowerCase();
        if (TRUE.contains(text)) {
            return true;
        }
        if (FALSE.contains(text)) {
            return false;
        }
        throw new IllegalArgumentException("[Value: " + value + "] cannot be interpreted as a boolean.");
    }

    public long asLong() throws IllegalArgumentException {
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.", e);
        }
    }

    public double asDouble() throws IllegalArgumentException {
        if (source == FirebaseRemoteConfig.VALUE_SOURCE_STATIC) {
            return 0D;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a double.", e);
        }
    }

    public int getSource() {
        return source;
    }
}
