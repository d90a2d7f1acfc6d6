/*
 * Maps a payment channel to the proxy that serves it. Only GOOGLE_PLAY yields a proxy, a new
 * GoogleIAPProxy on each call, and every other channel gets null.
 */
package com.talvirio.sdk.iap.proxy

import com.talvirio.sdk.iap.IAPChannel
import com.talvirio.sdk.iap.proxy.google.GoogleIAPProxy

object IAPFactory {

    const val IAP_UNKNOWN = "unknown"
    const val IAP_GOOGLE_PLAY = "google_play"

    /**
     * 支付渠道类型，获取对应的 IAPProxy
     */
    fun create(iapType: IAPChannel): IAPProxy? {
        return when (iapType) {
            IAPChannel.GOOGLE_PLAY -> {
                GoogleIAPProxy()
            }
            else -> null
        }
    }
}
