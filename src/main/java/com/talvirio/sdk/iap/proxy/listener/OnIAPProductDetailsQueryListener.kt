package com.talvirio.sdk.iap.proxy.listener

import com.talvirio.sdk.iap.proxy.entity.ProductDetail

interface OnIAPProductDetailsQueryListener {
    /**
     * Receives the list of queried product details.
     */
    fun onQueryDetailsSuccess(productDetails: List<ProductDetail>)

    fun onQueryDetailsFailed(code:Int,message:String)
}
