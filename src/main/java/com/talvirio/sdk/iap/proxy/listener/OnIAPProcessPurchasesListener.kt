/*
 * Reports the result of processing purchases: a HashSet of purchase details on success, or an
 * error code and message.
 */
package com.talvirio.sdk.iap.proxy.listener

import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail
import java.util.HashSet

interface OnIAPProcessPurchasesListener {

    fun onProcessPurchasesSuccess(purchasesDetails: HashSet<PurchasesDetail>)

    fun onProcessPurchasesFailed(code: Int, message: String)

}
