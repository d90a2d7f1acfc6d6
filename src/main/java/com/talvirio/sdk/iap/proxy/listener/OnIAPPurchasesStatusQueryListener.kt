package com.talvirio.sdk.iap.proxy.listener

import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail
import java.util.HashSet

interface OnIAPPurchasesStatusQueryListener {
    fun onSuccess(purchasesDetails: HashSet<PurchasesDetail>)

    /**
     * Purchases may still be supplied alongside the failure code, or be null.
     */
    fun onFailed(purchasesDetails: HashSet<PurchasesDetail>?, code: Int, message: String?)
}
