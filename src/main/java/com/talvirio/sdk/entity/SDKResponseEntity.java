package com.talvirio.sdk.entity;

/**
 * The answer to a postback; the SDK reads nothing from it beyond its arrival.
 */
public class SDKResponseEntity {
}
