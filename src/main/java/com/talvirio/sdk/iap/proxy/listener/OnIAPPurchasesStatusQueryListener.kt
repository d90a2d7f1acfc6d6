package com.talvirio.sdk.iap.proxy.listener

import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail
import java.util.HashSet

interface OnIAPPurchasesStatusQueryListener {
    fun onSuccess(purchasesDetails: HashSet<PurchasesDetail>)

    /**
     * The purchases that failed are supplied alongside the failure code.
     */
    fun onFailed(purchasesDetails: HashSet<PurchasesDetail>, code: Int, message: String)
}
