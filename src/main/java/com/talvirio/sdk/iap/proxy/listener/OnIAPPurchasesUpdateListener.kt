/*
 * A single callback reports purchase updates and always carries a code, a message and a purchase
 * list together.
 */
package com.talvirio.sdk.iap.proxy.listener

import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail

interface OnIAPPurchasesUpdateListener {
    fun onUpdated(code: Int, message: String, purchasesDetails: List<PurchasesDetail>)
}
