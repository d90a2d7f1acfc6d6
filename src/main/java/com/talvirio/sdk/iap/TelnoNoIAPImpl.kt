/*
 * Implements the billing contract by checking that IAPManager reports billing as available and
 * then delegating to it. Settings such as the public key and product IDs come from the TelnoNoIAP
 * singleton's options. A product-details request sends two queries to IAPManager, one for one-time
 * products and one for subscriptions. Both replies feed shared state in this object through
 * MyQueryListener wrappers, and only the second reply reaches the caller. Failures caused by
 * unavailability, or by a missing publicKey at init, are reported straight to the given listener
 * without calling IAPManager.
 */
package com.talvirio.sdk.iap

import android.app.Activity
import android.content.Context

import com.talvirio.sdk.iap.proxy.IAPManager
import com.talvirio.sdk.iap.proxy.entity.ProductDetail
import com.talvirio.sdk.iap.proxy.listener.OnIAPInitListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPProductDetailsQueryListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPPurchasesQueryListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPPurchasesUpdateListener
import com.talvirio.sdk.iap.utils.NoxLog

class TelnoNoIAPImpl : TelnoNoIAPInterface {

    /**
     * These fields are shared by the two replies of the current product query and are reset at the
     * start of each new queryProductDetails call.
     */
    private val queryProductList: MutableList<ProductDetail> = mutableListOf()
    private var queryFinished = false

    /**
     * This is set by registerPurchasesUpdateListener. startConsume uses it to report
     * SERVICE_UNAVAILABLE.
     */
    lateinit var purchasesUpdateListener: OnIAPPurchasesUpdateListener

    override fun init(context: Context, initListener: OnIAPInitListener) {

        NoxLog.e("[TelnoNoIAPImpl] init start")
        // Needs options already stored on the singleton, so TelnoNoIAP.init must set them before
        // calling this.
        val publicKey = TelnoNoIAP.getInstance().getIAPOptions().publicKey

        if (null == publicKey) {
            initListener.onInitFailed(IAPError.PARAMS_ERROR, "publicKey must not be null")
        } else {
            IAPManager.getInstance().init(context, publicKey, initListener)
        }
    }

    override fun registerPurchasesUpdateListener(purchasesUpdateListener: OnIAPPurchasesUpdateListener) {
        this.purchasesUpdateListener = purchasesUpdateListener
        // The same listener is handed on, so consume results from IAPManager reach it directly.
        IAPManager.getInstance().registerPurchasesUpdateListener(purchasesUpdateListener)
    }

    override fun queryProductDetails(queryListener: OnIAPProductDetailsQueryListener) {

        if (!IAPManager.getInstance().isIAPAvailable()) {
            queryListener.onQueryDetailsFailed(
                IAPError.SERVICE_UNAVAILABLE,
                "iap is not available"
            )
            return
        }
        // The reset happens only after the availability check passes, so an early
        // SERVICE_UNAVAILABLE return leaves any earlier state untouched.
        queryProductList.clear()
        queryFinished = false
        //查询所有商品
        val consumeProductIds = TelnoNoIAP.getInstance().getIAPOptions().consumeProductIds ?: mutableListOf()
        val nonConsumeProductIds = TelnoNoIAP.getInstance().getIAPOptions().nonConsumeProductIds ?: mutableListOf()
        val subscribeProductIds = TelnoNoIAP.getInstance().getIAPOptions().subscribeProductIds ?: mutableListOf()
        // Each query gets its own wrapper, but both wrappers write into the same queryProductList
        // and queryFinished.
        IAPManager.getInstance().queryPurchaseProductDetails(
            consumeProductIds,
            nonConsumeProductIds,
            MyQueryListener(queryListener)
        )
        IAPManager.getInstance()
            .querySubscriptionProductDetails(subscribeProductIds, MyQueryListener(queryListener))
    }

    fun deliveryQueryProductsSuccess(
        productDetails: List<ProductDetail>,
        queryListener: OnIAPProductDetailsQueryListener
    ) {
        queryProductList.addAll(productDetails)
        // Only the second reply reports, with a copy of both lists merged; the first just marks
        // itself done.
        if (queryFinished) {
            // For example, if 3 one-time products arrive first, the flag is set and nothing is
            // reported. When 2 subscriptions arrive next, the list holds 5 and those 5 are
            // reported.
            queryListener.onQueryDetailsSuccess(queryProductList.toList())
        } else {
            queryFinished = true
        }

    }

    fun deliveryQueryProductsFailed(
        code: Int,
        message: String,
        queryListener: OnIAPProductDetailsQueryListener
    ) {
        // Like the success path, this reports only if the other reply came first. If the first
        // reply fails and the second succeeds, the caller gets a success with only the second
        // reply's products. If both fail, only the second failure's code and message are reported.
        if (queryFinished) {
            queryListener.onQueryDetailsFailed(code, message)
        } else {
            queryFinished = true
        }
    }

    /**
     * This is an inner class so it can call the outer delivery methods, which share this
     * instance's product list and flag.
     */
    inner class MyQueryListener(queryListener: OnIAPProductDetailsQueryListener) :
        OnIAPProductDetailsQueryListener {
        private val innerQueryListener: OnIAPProductDetailsQueryListener
        override fun onQueryDetailsSuccess(productDetails: List<ProductDetail>) {

            deliveryQueryProductsSuccess(productDetails, innerQueryListener)
        }

        override fun onQueryDetailsFailed(code: Int, message: String) {

            deliveryQueryProductsFailed(code, message, innerQueryListener)
        }

        init {
            innerQueryListener = queryListener
        }
    }

    override fun queryPurchases(purchasesQueryListener: OnIAPPurchasesQueryListener) {
        if (!IAPManager.getInstance().isIAPAvailable()) {
            purchasesQueryListener.onPurchasesQueryFailed(
                IAPError.SERVICE_UNAVAILABLE,
                "iap is not available"
            )
            return
        }
        // When billing is available, the caller's listener goes to IAPManager unwrapped, so
        // results arrive without passing through this class.
        IAPManager.getInstance().queryPurchases(purchasesQueryListener)
    }

    override fun startConsume(activity: Activity, productId: String) {

        // The update listener must already be registered when billing is unavailable, because the
        // failure goes to it with an empty purchase list.
        if (!IAPManager.getInstance().isIAPAvailable()) {
            purchasesUpdateListener.onUpdated(
                IAPError.SERVICE_UNAVAILABLE,
                "iap is not available",
                emptyList()
            )
            return
        }
        IAPManager.getInstance().consume(activity, productId)
    }

    override fun isSupportSubscription(): Boolean {
        // Reports false without asking IAPManager when billing is unavailable.
        return if (IAPManager.getInstance().isIAPAvailable()) {
            IAPManager.getInstance().isSupportSubscription()
        } else {
            false
        }
    }
}
