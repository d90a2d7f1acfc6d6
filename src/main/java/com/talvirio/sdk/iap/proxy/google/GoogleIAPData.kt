/*
 * Keeps a process-wide map of SkuDetails keyed by product id, and rebuilds SkuDetails from a
 * ProductDetail's product data.
 */
package com.talvirio.sdk.iap.proxy.google

import com.talvirio.sdk.iap.proxy.entity.ProductDetail
import com.android.billingclient.api.SkuDetails

object GoogleIAPData {
    var detailsDataMap: MutableMap<String, SkuDetails> = mutableMapOf()

    fun saveSkuDetails(productId: String, skuDetails: SkuDetails) {
        // Saving a productId that is already present replaces the earlier entry.
        detailsDataMap[productId] = skuDetails
    }

    fun getSkuDetails(productId: String): SkuDetails? {
        return detailsDataMap[productId]
    }

    fun transformToSkuDetails(product: ProductDetail): SkuDetails? {
        // Null productData gives null, and the rebuilt object is not added to the map.
        return product.productData?.let { SkuDetails(it) }
    }

}
