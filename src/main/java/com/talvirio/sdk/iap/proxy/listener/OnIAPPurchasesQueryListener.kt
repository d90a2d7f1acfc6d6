package com.talvirio.sdk.iap.proxy.listener

import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail

interface OnIAPPurchasesQueryListener {

    /**
     * The purchase list is empty on success when nothing is owned.
     */
    fun onPurchasesQuerySuccess(purchasesDetails: List<PurchasesDetail>)

    fun onPurchasesQueryFailed(code: Int, message: String)
}
