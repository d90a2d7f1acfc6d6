/*
 * Defines the operations TelnoNoIAP delegates to, with TelnoNoIAPImpl as the implementation. Apart
 * from isSupportSubscription, results come back through listener callbacks rather than return
 * values.
 */
package com.talvirio.sdk.iap

import android.app.Activity
import android.content.Context

import com.talvirio.sdk.iap.proxy.listener.OnIAPInitListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPProductDetailsQueryListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPPurchasesQueryListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPPurchasesUpdateListener

/**
 * Calls on implementations go through TelnoNoIAP, which catches uninitialized access before any of
 * these methods has been reached.
 */
interface TelnoNoIAPInterface {

    public fun init(context: Context, initListener: OnIAPInitListener)

    /**
     * In TelnoNoIAPImpl, startConsume relies on this listener having been registered, because it
     * reports unavailability through it.
     */
    public fun registerPurchasesUpdateListener(purchasesUpdateListener: OnIAPPurchasesUpdateListener)

    public fun queryProductDetails(queryListener: OnIAPProductDetailsQueryListener)

    public fun queryPurchases(purchasesQueryListener: OnIAPPurchasesQueryListener)

    /**
     * Consume outcomes arrive through the listener given to registerPurchasesUpdateListener, not
     * through a return value.
     */
    public fun startConsume(activity: Activity, productId: String)

    public fun isSupportSubscription(): Boolean
}
