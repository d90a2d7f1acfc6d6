package com.talvirio.sdk.entity;

/**
 * The body of a postback request: empty, the tracking URL carries all it needs.
 */
public class SDKCallBackRequestEntity {
}
