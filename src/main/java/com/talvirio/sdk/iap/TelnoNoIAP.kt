/*
 * Exposes the public in-app purchase API as a process-wide singleton that forwards each call to a
 * TelnoNoIAPImpl created in init. init must run first. Before that, sdk and options are
 * uninitialized lateinit fields, so each forwarding method catches
 * UninitializedPropertyAccessException and reports SDK_NOT_INIT to the caller's listener, or
 * returns false. Purchase updates flow from the billing layer into a forwarding listener, which
 * passes them to whatever listener the app registered through registerPurchasesUpdateListener.
 */
package com.talvirio.sdk.iap

import android.app.Activity
import android.content.Context
import android.util.Log

import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail
import com.talvirio.sdk.iap.proxy.listener.OnIAPInitListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPProductDetailsQueryListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPPurchasesQueryListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPPurchasesUpdateListener

class TelnoNoIAP {

    /**
     * This stays uninitialized until init runs, which is why every forwarding call below is
     * wrapped in a catch for UninitializedPropertyAccessException.
     */
    private lateinit var sdk: TelnoNoIAPInterface

    private lateinit var options: IAPOptions

    private lateinit var purchasesUpdateListener: OnIAPPurchasesUpdateListener

    fun init(context: Context, options: IAPOptions, initListener: OnIAPInitListener) {
        sdk = TelnoNoIAPImpl()
        // The options must be stored before sdk.init, because TelnoNoIAPImpl.init reads publicKey
        // back from this singleton.
        this.options = options
        sdk.init(context, initListener)

        // Reads purchasesUpdateListener each time an update arrives, so the app may register its
        // listener after init and still receive later results.
        sdk.registerPurchasesUpdateListener(object : OnIAPPurchasesUpdateListener {
            override fun onUpdated(
                code: Int,
                message: String,
                purchasesDetails: List<PurchasesDetail>
            ) {
                try {
                    purchasesUpdateListener.onUpdated(code, message, purchasesDetails)

                } catch (e: UninitializedPropertyAccessException) {
                    // If no app listener is registered yet, the update is only logged and then
                    // dropped.
                    Log.e(
                        this@TelnoNoIAP::class.java.simpleName,
                        "You can't receive purchase result,you must register purchasesUpdateListener."
                    )
                }
            }

        })
    }

    fun priceChange() {
    }

    fun registerPurchasesUpdateListener(purchasesUpdateListener: OnIAPPurchasesUpdateListener) {
        this.purchasesUpdateListener = purchasesUpdateListener
    }

    fun queryProductDetails(queryListener: OnIAPProductDetailsQueryListener) {
        try {
            sdk.queryProductDetails(queryListener)
        } catch (e: UninitializedPropertyAccessException) {
            Log.e(
                this@TelnoNoIAP::class.java.simpleName,
                "sdk has not been initialized!Please call init method first!"
            )
            // Reports the failure through the caller's own listener, so the caller hears back even
            // though nothing was forwarded.
            queryListener.onQueryDetailsFailed(IAPError.SDK_NOT_INIT, "sdk has not been initialized.")
        }
    }

    fun queryPurchase(purchasesQueryListener: OnIAPPurchasesQueryListener) {

        try {
            sdk.queryPurchases(purchasesQueryListener)
        } catch (e: UninitializedPropertyAccessException) {
            Log.e(
                this@TelnoNoIAP::class.java.simpleName,
                "sdk has not been initialized!Please call init method first!"
            )
            purchasesQueryListener.onPurchasesQueryFailed(
                IAPError.SDK_NOT_INIT,
                "sdk has not been initialized."
            )
        }

    }

    fun startConsume(activity: Activity, productId: String) {

        try {
            sdk.startConsume(activity, productId)
        } catch (e: UninitializedPropertyAccessException) {
            Log.e(
                this@TelnoNoIAP::class.java.simpleName,
                "sdk has not been initialized!Please call init method first!"
            )
            // With no sdk, SDK_NOT_INIT goes to the app's update listener with an empty purchase
            // list.
            purchasesUpdateListener.onUpdated(
                IAPError.SDK_NOT_INIT,
                "sdk has not been initialized.",
                emptyList()
            )
        }

    }

    fun isSupportSubscription(): Boolean {

        return try {
            sdk.isSupportSubscription()
        } catch (e: UninitializedPropertyAccessException) {
            Log.e(
                this@TelnoNoIAP::class.java.simpleName,
                "sdk has not been initialized!Please call init method first!"
            )
            // Returns false when uninitialized, the same answer given when billing is unavailable.
            false
        }
    }

    /**
     * This throws UninitializedPropertyAccessException if init has not run, and TelnoNoIAPImpl
     * calls it during init and each product query.
     */
    fun getIAPOptions(): IAPOptions {
        return options
    }

    companion object {

        @Volatile
        private var INSTANCE: TelnoNoIAP? = null

        @JvmStatic
        fun getInstance(): TelnoNoIAP {

            // Double-checked locking means the volatile read avoids the lock once the instance
            // exists, and the second check inside synchronized stops two threads from each
            // creating one.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: TelnoNoIAP().also {
                    INSTANCE = it
                }
            }
        }
    }

}
