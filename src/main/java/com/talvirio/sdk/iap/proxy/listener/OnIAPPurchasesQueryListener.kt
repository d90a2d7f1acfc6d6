package com.talvirio.sdk.iap.proxy.listener

import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail

interface OnIAPPurchasesQueryListener {

    /**
     * The purchase list may be null on success.
     */
    fun onPurchasesQuerySuccess(purchasesDetails: List<PurchasesDetail>?)

    fun onPurchasesQueryFailed(code: Int, message: String?)
}
