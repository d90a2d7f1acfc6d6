package com.talvirio.sdk.iap.proxy.listener

import com.talvirio.sdk.iap.proxy.entity.ProductDetail

interface OnIAPProductDetailsQueryListener {
    /**
     * Receives the mutable list of queried product details.
     */
    fun onQueryDetailsSuccess(productDetails: MutableList<ProductDetail>)

    fun onQueryDetailsFailed(code:Int,message:String?)
}
