/*
 * Converts purchase records between the SDK's PurchasesDetail and the billing library's Purchase.
 */
package com.talvirio.sdk.iap.proxy.google

import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail
import com.android.billingclient.api.Purchase

object TransformTool {
    fun transformPurchaseNoxToGoogle(purchasesDetail: PurchasesDetail):Purchase{
        // orderData is used as the Purchase's original JSON, and the signature is passed through
        // unchanged.
        return Purchase(purchasesDetail.orderData,purchasesDetail.signature)
    }

    fun transformPurchaseGoogleToNox(purchases: Purchase):PurchasesDetail{
        // The billing purchase's orderId, signature and original JSON are passed positionally in
        // that order.
        return PurchasesDetail(
            purchases.orderId,
            purchases.signature,
            purchases.originalJson)
    }


}
