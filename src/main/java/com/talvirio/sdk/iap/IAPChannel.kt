/*
 * Lists the billing channels, each tagged with a lowercase flag string.
 */
package com.talvirio.sdk.iap

enum class IAPChannel(flag: String) {
    GOOGLE_PLAY("google_play"), UNKNOWN("unknown")
}
