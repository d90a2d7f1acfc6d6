/*
 * Callback pair that delivers either the queried SkuDetails list or a failure message.
 */
package com.talvirio.sdk.iap.proxy.google

import com.android.billingclient.api.SkuDetails

interface SkuDetailsListener {
    fun onQuerySuccess(skuDetailsList: List<SkuDetails>)

    fun onQueryFail(msg: String)
}
