/*
 * Wraps a billing proxy behind a process-wide singleton that sets up billing once, keeps product
 * details in memory and in local storage, and passes purchase results through validation before
 * callers see them. init must run first, because it sets the context and the proxy that nearly
 * every other method uses. The purchase update listener and a successful in-app product query must
 * both come before consume. A finished purchase goes from the proxy's update listener to
 * deliveryConsumeSuccess, then to processPurchases, which keeps only signature-valid purchases and
 * hands them to checkPurchasesStatus. That step sorts each purchase by product type, asks the
 * server about subscriptions, and reports successes and failures through separate callbacks.
 */
package com.talvirio.sdk.iap.proxy

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.talvirio.sdk.iap.IAPChannel
import com.talvirio.sdk.iap.IAPError
import com.talvirio.sdk.iap.IAPServiceStatusChangeListener
import com.talvirio.sdk.iap.proxy.db.IAPDbData
import com.talvirio.sdk.iap.proxy.entity.InitEntity
import com.talvirio.sdk.iap.proxy.entity.ProductDetail
import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail
import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail.Companion.PRODUCT_TYPE_INAPP
import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail.Companion.PRODUCT_TYPE_SUBS
import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail.Companion.PRODUCT_TYPE_UNKNOWN
import com.talvirio.sdk.iap.proxy.entity.ServerOrderResponseEntity
import com.talvirio.sdk.iap.proxy.listener.OnIAPInitListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPProcessPurchasesListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPProductDetailsQueryListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPPurchasesQueryListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPPurchasesStatusQueryListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPPurchasesUpdateListener
import com.talvirio.sdk.iap.proxy.listener.OnOrderQueryListener
import com.talvirio.sdk.iap.proxy.server.IAPServerManager
import com.talvirio.sdk.iap.utils.IAPLocalLog

/**
 * Holds the state shared by all calls: the initialised proxy, the last billing status and the
 * product cache. Callers normally reach it through getInstance.
 */
class IAPManager {

    lateinit var context: Context
    /**
     * Guards initAllIAP so setup runs at most once per instance.
     */
    private var hasInit = false
    /**
     * Set only when an in-app product query succeeds; consume refuses to start a purchase until it
     * is true.
     */
    internal var hasQueryProduct = false
    /**
     * Written only by the status listener registered in initAllIAP, so it stays UNAVAILABLE until
     * the proxy reports a change.
     */
    private var iapStatus = IAPStatus.UNAVAILABLE
    /**
     * In-memory product cache keyed by productId; getProductDetails falls back to IAPDbData when a
     * key is missing here.
     */
    private val productMap: MutableMap<String, ProductDetail> = mutableMapOf()

    lateinit var iapProxy: IAPProxy

    lateinit var purchasesUpdateListener: OnIAPPurchasesUpdateListener

    companion object {

        /**
         * Volatile so that a thread taking the unlocked fast path sees a fully published instance.
         */
        @Volatile
        private var cachedInstance: IAPManager? = null

        /**
         * Double-checked locking: the second null check inside synchronized stops two threads that
         * both missed the cache from each creating an instance.
         */
        fun getInstance(): IAPManager = cachedInstance
            ?: synchronized(this) {
                cachedInstance
                    ?: IAPManager().also {
                        cachedInstance = it
                    }
            }
    }

    /**
     * init IAP info
     * @param context
     * @param publicKey
     * @param iapInitListener init IAP status
     */
    fun init(context: Context, publicKey: String, iapInitListener: OnIAPInitListener) {
        // Wraps the bare key in an InitEntity so initAllIAP and the proxy receive one settings
        // object.
        val initEntity = InitEntity()
        initEntity.publicKey = publicKey
        initAllIAP(context, initEntity, iapInitListener)
    }

    /**
     * init IAP info
     * @param context
     * @param initEntity
     * @param iapInitListener init IAP status
     */
    private fun initAllIAP(context: Context, initEntity: InitEntity, iapInitListener: OnIAPInitListener) {
        // hasInit is set before the proxy is created, so any second call returns at once, even
        // with a different context or key, and its listener is never called.
        if (hasInit) {
            return
        }
        hasInit = true
        this.context = context

        // Always asks the factory for the Google Play channel; the non-null assertion throws if
        // the factory returns null.
        iapProxy = IAPFactory.create(IAPChannel.GOOGLE_PLAY)!!
        // Listener registered before iapProxy.init, so status changes raised during init already
        // reach iapStatus.
        iapProxy.registerIAPServiceStatusChangeListener(object : IAPServiceStatusChangeListener {
            override fun onStatusChanged(status: IAPStatus) {
                IAPLocalLog.log("[IAPManager] onStatusChanged status:$status")
                iapStatus = status
            }
        })
        iapProxy.init(context, initEntity, iapInitListener)
    }

    /**
     * purchase Listener
     *
     * @param purchasesUpdateListener
     */
    fun registerPurchasesUpdateListener(purchasesUpdateListener: OnIAPPurchasesUpdateListener) {
        IAPLocalLog.log("[IAPManager] registerPurchasesUpdateListener")
        // Stored before the proxy check below, so consume can still report its own errors to this
        // listener when no proxy exists.
        this.purchasesUpdateListener = purchasesUpdateListener
        // A failed init (no public key) made no proxy: there is nothing to register with.
        if (!::iapProxy.isInitialized) return
        // Inside this object the name refers to the method parameter, so results go to the
        // listener passed in this call.
        iapProxy.registerPurchasesUpdateListener(object : OnIAPPurchasesUpdateListener {
            override fun onUpdated(code: Int, message: String, purchasesDetails: List<PurchasesDetail>) {
                // Errors skip validation and go straight through deliveryConsumeFailed; OK results
                // are first validated by deliveryConsumeSuccess.
                if (code != IAPError.OK) {
                    IAPLocalLog.log("[IAPManager] consume onConsumeFailed code:$code,message:$message")
                    deliveryConsumeFailed(code, message, purchasesUpdateListener)
                } else {
                    IAPLocalLog.log("[IAPManager] consume onConsumeSuccess:$purchasesDetails")
                    deliveryConsumeSuccess(purchasesDetails, purchasesUpdateListener)
                }
            }
        })
    }

    /**
     * query product information
     *
     * @param consumeProductList consume IAP
     * @param nonConsumeProductList nonConsume IAP
     * @param queryListener
     */
    fun queryPurchaseProductDetails(
        consumeProductList: List<String>,
        nonConsumeProductList: List<String>,
        queryListener: OnIAPProductDetailsQueryListener
    ) {
        IAPLocalLog.log("[IAPManager] queryPurchaseProductDetails start")
        // Both lists are passed to the proxy unchanged; only this query sets hasQueryProduct, so a
        // subscription-only query does not unlock consume.
        iapProxy.queryPurchaseProductDetails(consumeProductList, nonConsumeProductList, object :
                OnIAPProductDetailsQueryListener {
            override fun onQueryDetailsSuccess(productDetails: List<ProductDetail>) {
                IAPLocalLog.log("[IAPManager] queryPurchaseProductDetails onQueryDetailsSuccess:$productDetails")
                hasQueryProduct = true
                // Cached before the caller is notified, so a consume issued from inside the
                // success callback already finds the product.
                saveProductDetails(productDetails)

                // Posting to the main looper runs the caller's listener on the UI thread, whatever
                // thread the proxy answered on.
                Handler(Looper.getMainLooper()).post(object : Runnable {
                    override fun run() {
                        queryListener.onQueryDetailsSuccess(productDetails)
                    }
                })
            }

            override fun onQueryDetailsFailed(code: Int, message: String) {
                IAPLocalLog.log("[IAPManager] queryPurchaseProductDetails onQueryDetailsFailed " +
                        "code:$code,message:$message")

                Handler(Looper.getMainLooper()).post(object : Runnable {
                    override fun run() {
                        queryListener.onQueryDetailsFailed(code, message)
                    }
                })
            }
        })
    }

    /**
     * query product information
     *
     * @param productList
     * @param queryListener
     */
    fun querySubscriptionProductDetails(
        productList: List<String>,
        queryListener: OnIAPProductDetailsQueryListener
    ) {
        IAPLocalLog.log("[IAPManager] querySubscriptionProductDetails start")
        // Unlike the in-app query, results here are forwarded directly on the thread the proxy
        // calls back on.
        iapProxy.querySubscriptionProductDetails(productList, object : OnIAPProductDetailsQueryListener {
            override fun onQueryDetailsSuccess(productDetails: List<ProductDetail>) {
                IAPLocalLog.log("[IAPManager] querySubscriptionProductDetails onQueryDetailsSuccess:$productDetails")
                saveProductDetails(productDetails)

                queryListener.onQueryDetailsSuccess(productDetails)
            }

            override fun onQueryDetailsFailed(code: Int, message: String) {
                IAPLocalLog.log("[IAPManager] querySubscriptionProductDetails onQueryDetailsFailed " +
                        "code:$code,message:$message")

                queryListener.onQueryDetailsFailed(code, message)
            }
        })
    }

    /**
     * query purchase information
     *
     * @param purchasesQueryListener
     */
    fun queryPurchases(purchasesQueryListener: OnIAPPurchasesQueryListener) {
        IAPLocalLog.log("[IAPManager] queryPurchases start")
        iapProxy.queryPurchases(object : OnIAPPurchasesQueryListener {
            override fun onPurchasesQuerySuccess(purchasesDetails: List<PurchasesDetail>) {
                // Raw purchases are not returned as-is: they pass through processPurchases, so the
                // caller gets only signature-valid, status-checked purchases.
                processPurchases(purchasesDetails.toHashSet(), object : OnIAPProcessPurchasesListener {
                    override fun onProcessPurchasesSuccess(purchasesDetailSet: HashSet<PurchasesDetail>) {
                        IAPLocalLog.log("[IAPManager] queryPurchases onProcessPurchasesSuccess:$purchasesDetailSet")

                        Handler(Looper.getMainLooper()).post(object : Runnable {
                            override fun run() {
                                purchasesQueryListener.onPurchasesQuerySuccess(purchasesDetailSet.toList())
                            }
                        })
                    }

                    // This listener can be called after onProcessPurchasesSuccess for the same
                    // query, because checkPurchasesStatus may report a success set and a failure
                    // set separately.
                    override fun onProcessPurchasesFailed(code: Int, message: String) {
                        IAPLocalLog.log(
                            "[IAPManager] queryPurchases " +
                                    "onProcessPurchasesFailed code:$code,message:$message"
                        )

                        Handler(Looper.getMainLooper()).post(object : Runnable {
                            override fun run() {
                                purchasesQueryListener.onPurchasesQueryFailed(code, message)
                            }
                        })
                    }
                })
            }

            override fun onPurchasesQueryFailed(code: Int, message: String) {
                IAPLocalLog.log("[IAPManager] queryPurchases onPurchasesQueryFailed " +
                        "code:$code,message:$message")

                // A failed proxy query is forwarded directly, without posting to the main looper.
                purchasesQueryListener.onPurchasesQueryFailed(code, message)
            }
        })
    }

    /**
     * process purchase information.
     *
     * @param purchasesDetails source purchase information
     * @param processPurchasesListener
     */
    fun processPurchases(
        purchasesDetails: HashSet<PurchasesDetail>,
        processPurchasesListener: OnIAPProcessPurchasesListener
    ) {
        IAPLocalLog.log("[IAPManager] processPurchases start")
        iapProxy.processPurchases(purchasesDetails, object : OnIAPProcessPurchasesListener {
            override fun onProcessPurchasesSuccess(purchasesDetailSet: HashSet<PurchasesDetail>) {
                // Purchases whose signature is invalid are dropped here and never reported, either
                // as success or as failure.
                checkPurchasesStatus(purchasesDetailSet.filter { it.isSignatureValid }.toHashSet(), object : OnIAPPurchasesStatusQueryListener {
                    override fun onSuccess(purchasesDetails: HashSet<PurchasesDetail>) {
                        processPurchasesListener.onProcessPurchasesSuccess(purchasesDetails)
                    }

                    override fun onFailed(
                        purchasesDetails: HashSet<PurchasesDetail>,
                        code: Int,
                        message: String
                    ) {
                        // Only the code and message are passed on; the set of failed purchases
                        // reaching onFailed is discarded.
                        processPurchasesListener.onProcessPurchasesFailed(code, message)
                    }
                })
            }

            override fun onProcessPurchasesFailed(code: Int, message: String) {
                IAPLocalLog.log(
                    "[IAPManager] processPurchases " +
                            "onProcessPurchasesFailed code:$code,message:$message"
                )
                processPurchasesListener.onProcessPurchasesFailed(code, message)
            }
        })
    }

    /**
     * purchase/consume IAP product
     *
     * @param activity
     * @param productId Identification of the goods to be bought
     */
    fun consume(activity: Activity, productId: String) {
        IAPLocalLog.log("[IAPManager] consume start")
        // Requires registerPurchasesUpdateListener to have run first, because the lateinit
        // listener is used to report this error.
        if (!hasQueryProduct) {
            purchasesUpdateListener.onUpdated(
                IAPError.PROCESS_ERROR,
                "You must call queryProductDetails first.", emptyList()
            )
            return
        }
        // Looks in memory first, then local storage, so a product saved in an earlier session can
        // still be bought once hasQueryProduct is true.
        val productDetails = getProductDetails(productId)
        if (productDetails != null) {
            iapProxy.consume(activity, productDetails)
        } else {
            IAPLocalLog.log("[IAPManager] consume failed")
            purchasesUpdateListener.onUpdated(IAPError.PARAMS_ERROR, "can't match product", emptyList())
        }
    }

    /**
     *  after purchase, process and check the orders
     */
    fun deliveryConsumeSuccess(
        purchasesDetails: List<PurchasesDetail>,
        purchasesUpdateListener: OnIAPPurchasesUpdateListener
    ) {
        // Rechecks purchases the proxy reported as successful; depending on the status check, the
        // listener may get an OK update, an error update, or both.
        processPurchases(purchasesDetails.toHashSet(), object : OnIAPProcessPurchasesListener {
            override fun onProcessPurchasesSuccess(purchasesDetails: HashSet<PurchasesDetail>) {
                IAPLocalLog.log("[IAPManager] deliveryConsumeSuccess onProcessPurchasesSuccess:$purchasesDetails")
                // The empty message with IAPError.OK marks a purchase that passed both signature
                // and status checks.
                purchasesUpdateListener.onUpdated(IAPError.OK, "", purchasesDetails.toList())
            }

            override fun onProcessPurchasesFailed(code: Int, message: String) {
                IAPLocalLog.log(
                    "[IAPManager] deliveryConsumeSuccess " +
                            "onProcessPurchasesFailed code:$code,message:$message"
                )
                purchasesUpdateListener.onUpdated(code, message, emptyList())
            }
        })
    }

    /**
     * check Purchases Status
     *
     * @param purchasesStatusListener
     */
    fun checkPurchasesStatus(
        purchasesDetails: HashSet<PurchasesDetail>,
        purchasesStatusListener: OnIAPPurchasesStatusQueryListener
    ) {
        // Example: one INAPP, one UNKNOWN with no saved type, and one SUBS. The first two raise
        // eachCount to 2 synchronously; the server reply raises it to 3. If the server succeeds,
        // onSuccess gets the INAPP and SUBS purchases, then onFailed gets the UNKNOWN one with
        // code 2.
        IAPLocalLog.log("[IAPManager] checkPurchasesStatus start")
         // Completion is counted, not tracked per item: each branch bumps eachCount once, and
         // whichever callback brings it to size reports the result. Subscription queries finish
         // asynchronously, so the final report can come from a server callback after forEach has
         // returned. An empty set has nothing to check and succeeds at once.
         val size = purchasesDetails.size
         if (size == 0) purchasesStatusListener.onSuccess(hashSetOf())
            var eachCount = 0
        val callbackSuccessPurchasesDetail = hashSetOf<PurchasesDetail>()
        val callbackFailedPurchasesDetail = hashSetOf<PurchasesDetail>()
             purchasesDetails.forEach { item ->
            IAPDbData.saveOrderInfo(context, item)
            IAPLocalLog.log("[IAPManager] checkPurchasesStatus check product:${item.productId}")

            if (item.productType == PRODUCT_TYPE_UNKNOWN) { // fall back to the locally saved product type
                val productInfo = IAPDbData.getProductInfo(context, item.productId)
                // With no stored product info the type stays unknown, and the purchase fails in
                // the else branch with code 7.
                if (productInfo != null) item.productType = productInfo.productType
            }

            when (item.productType) {
                PRODUCT_TYPE_SUBS -> {
                    // query the order details from the server
                    IAPServerManager.queryOrderFromServer(item.orderId, object : OnOrderQueryListener {
                        override fun onQuerySuccess(queryData: ServerOrderResponseEntity) {
                            IAPLocalLog.log(
                                "[IAPManager] checkPurchasesStatus " +
                                        "queryOrderFromServer onQuerySuccess:$queryData"
                            )
                            // Runs on the server callback, so this increment can happen after
                            // forEach has returned.
                            eachCount += 1
                            item.setOrderDetails(queryData.data.toString())
                            item.systemTimestamp = queryData.timestamp.toLong()
                            // Saved again so the stored order now includes the server's details
                            // and timestamp.
                            IAPDbData.saveOrderInfo(context, item)

                            callbackSuccessPurchasesDetail.add(item)
                            // Whichever branch finishes last reports first with its own outcome;
                            // the other non-empty set follows as a second callback.
                            if (eachCount >= size) {
                                purchasesStatusListener.onSuccess(callbackSuccessPurchasesDetail)
                                if (callbackFailedPurchasesDetail.size > 0) purchasesStatusListener.onFailed(
                                    callbackFailedPurchasesDetail,
                                    2, "query server error"
                                )
                            }
                        }

                        override fun onQueryFailed(code: Int, message: String) {
                            IAPLocalLog.log(
                                "[IAPManager] checkPurchasesStatus " +
                                        "queryOrderFromServer onQueryFailed code:$code,message:$message"
                            )
                            eachCount += 1
                            callbackFailedPurchasesDetail.add(item)
                            if (eachCount >= size) {
                                // The server's code and message describe the whole failure set,
                                // including purchases that failed in other branches.
                                purchasesStatusListener.onFailed(callbackFailedPurchasesDetail, code, message)
                                if (callbackSuccessPurchasesDetail.size > 0) purchasesStatusListener.onSuccess(
                                    callbackSuccessPurchasesDetail
                                )
                            }
                        }
                    })
                }
                PRODUCT_TYPE_INAPP -> {
                    // In-app purchases need no server query, so they count as successful at once.
                    eachCount += 1
                    callbackSuccessPurchasesDetail.add(item)
                    if (eachCount >= size) {
                        purchasesStatusListener.onSuccess(callbackSuccessPurchasesDetail)
                        if (callbackFailedPurchasesDetail.size > 0) purchasesStatusListener.onFailed(
                            callbackFailedPurchasesDetail,
                            2, "query server error"
                        )
                    }
                }
                else -> {
                    // Any type other than subscription or in-app, including an unknown type left
                    // after the storage lookup, is counted as a failure.
                    eachCount += 1
                    callbackFailedPurchasesDetail.add(item)
                    if (eachCount >= size) {
                        // Code 7 and this message are used whenever the else branch finishes last,
                        // even if some failures came from subscription server queries.
                        purchasesStatusListener.onFailed(
                            callbackFailedPurchasesDetail, 7,
                            "You must call queryProductDetails first."
                        )
                        if (callbackSuccessPurchasesDetail.size > 0) purchasesStatusListener.onSuccess(
                            callbackSuccessPurchasesDetail
                        )
                    }
                }
            }
        }
    }

    /**
     * Failure callback
     *
     * @param code
     * @param message
     * @param purchasesUpdateListener
     */
    fun deliveryConsumeFailed(
        code: Int,
        message: String,
        purchasesUpdateListener: OnIAPPurchasesUpdateListener
    ) {
        IAPLocalLog.log("[IAPManager] deliveryConsumeFailed code:$code,message:$message")
        // Always sends an empty purchase list alongside the proxy's code and message.
        purchasesUpdateListener.onUpdated(code, message, emptyList())
    }

    private fun getProductDetails(productId: String): ProductDetail?{
        var productDetail = productMap.get(productId)

        if(productDetail == null){
            // A product found in storage is returned but not put into productMap, so later lookups
            // read storage again.
            productDetail = IAPDbData.getProductInfo(context, productId)
        }

        return productDetail
    }

    private fun setProductDetails(productId: String, productDetail: ProductDetail){
        // Updates both copies so the product is found in memory now and from storage in a later
        // session.
        productMap.put(productId, productDetail)
        IAPDbData.saveProductInfo(context, productDetail)
    }

    /**
     * Save queried SKU information in memory and locally
     *
     * @param productDetails product information
     */
    internal fun saveProductDetails(
        productDetails: List<ProductDetail>
    ) {
        for (productDetail in productDetails) {
            // Keyed by productId, so a duplicate id overwrites the earlier entry in the same list
            // and in earlier queries.
            productMap.put(productDetail.productId, productDetail)
            IAPDbData.saveProductInfo(context, productDetail)
        }
    }

    fun isSupportSubscription(): Boolean {
        // Uses the lateinit proxy, so it throws if init has not created one.
        return iapProxy.isSupportSubscription()
    }

    fun isIAPAvailable(): Boolean {
        // True only after the proxy has reported AVAILABLE through the listener set in initAllIAP.
        return iapStatus == IAPStatus.AVAILABLE
    }
}
