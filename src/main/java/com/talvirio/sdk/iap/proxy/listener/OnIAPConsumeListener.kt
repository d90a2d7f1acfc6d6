/*
 * Reports a consume outcome: either an error code and message, or the consumed purchases, which
 * may be null.
 */
package com.talvirio.sdk.iap.proxy.listener

import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail

interface OnIAPConsumeListener {

    fun onConsumeFailed(code: Int, message: String)

    fun onConsumeSuccess(purchasesDetails: List<PurchasesDetail>?)
}
