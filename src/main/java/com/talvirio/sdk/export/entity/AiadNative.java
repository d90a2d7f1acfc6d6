package com.talvirio.sdk.export.entity;

/**
 * A loaded native ad as the public API hands it out and takes it back to show it.
 */
public class AiadNative {
}
