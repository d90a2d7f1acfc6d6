/*
 * Wraps the Google Play Billing client behind the SDK's IAPProxy contract, turning billing results
 * into the SDK's ProductDetail, PurchasesDetail and IAPError values. init stores the public key,
 * loads the configured product ids from TelnoNoIAP, builds the client and starts a connection that
 * retries with a growing delay. Product detail queries tag each id as consumable, non-consumable
 * or subscription. processPurchases later relies on that tagging to pick consume or acknowledge.
 * Status changes, purchase updates and init success go out through listeners that must be
 * registered or passed in before the calls that use them.
 */
package com.talvirio.sdk.iap.proxy.google

import android.app.Activity
import android.content.Context
import android.os.Handler
import com.talvirio.sdk.iap.IAPError
import com.talvirio.sdk.iap.IAPServiceStatusChangeListener
import com.talvirio.sdk.iap.TelnoNoIAP
import com.talvirio.sdk.iap.proxy.IAPProxy
import com.talvirio.sdk.iap.proxy.IAPStatus
import com.talvirio.sdk.iap.proxy.entity.InitEntity
import com.talvirio.sdk.iap.proxy.entity.ProductDetail
import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail
import com.talvirio.sdk.iap.proxy.listener.OnIAPInitListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPProcessPurchasesListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPProductDetailsQueryListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPPurchasesQueryListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPPurchasesUpdateListener
import com.talvirio.sdk.iap.utils.NoxLog
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Registered as the billing client's PurchasesUpdatedListener in init, so results of every billing
 * flow started by consume arrive in onPurchasesUpdated.
 */
class GoogleIAPProxy : IAPProxy(), PurchasesUpdatedListener {

    private lateinit var initListener: OnIAPInitListener
    private lateinit var billingClient: BillingClient
    /**
     * Replaced by a new Handler on each connection attempt, so it only refers to the latest
     * scheduled retry.
     */
    lateinit var handler: Handler
    private lateinit var purchasesUpdateListener: OnIAPPurchasesUpdateListener
    private lateinit var statusChangeListener: IAPServiceStatusChangeListener
    private var status: IAPStatus = IAPStatus.NO_INIT
    /**
     * Last status reported to statusChangeListener; null until the first report, which lets the
     * first status always be sent.
     */
    private var currentStatus: IAPStatus? = null
    /**
     * Delay in milliseconds before the next connection attempt; 0 means connect at once, and each
     * retry doubles it.
     */
    var connectDelayTime: Long = 0

    /**
     * Set before the connection finishes, so a second init reports success right away even while
     * the first connection is still pending.
     */
    private var isInit = false

    /**
     * Filled only by querySkuDetailsAsync with ids that the store returned and that were
     * configured as consumable; processPurchases consumes only purchases whose sku is listed here.
     */
    private val consumableSkus = mutableListOf<String>()
    /**
     * Configured consumable ids from the IAP options, filled by initProducts; the temp lists hold
     * configuration, the lists without temp hold ids confirmed by a details query.
     */
    private val tempConsumableSkus = mutableListOf<String>()
    private val nonConsumableSkus = mutableListOf<String>()
    private val tempNonConsumableSkus = mutableListOf<String>()
    private val subscribeSkus = mutableListOf<String>()
    private val tempSubscribeSkus = mutableListOf<String>()
    /**
     * Set by queryPurchaseProductDetails.
     */
    private var hasQueryProduct = false

    /**
     * Precondition: registerIAPServiceStatusChangeListener must run first, since
     * setIAPServiceStatus calls that listener and it is a lateinit field. Statuses go INITING,
     * then INITED once the client is built, then AVAILABLE or UNAVAILABLE when the connection
     * answers.
     */
    override fun init(context: Context, initEntity: InitEntity, iapInitListener: OnIAPInitListener) {
        initListener = iapInitListener
        NoxLog.e("call init")
        // Repeat calls only replace the listener and report success; the client and product lists
        // are not rebuilt.
        if (isInit) {
            initListener.onInitSuccess()
            return
        }
        isInit = true
        // Stored globally so isSignatureValid can check purchase signatures later with this key.
        Security.BASE_64_ENCODED_PUBLIC_KEY = initEntity.publicKey.toString()
        //init iap service
        NoxLog.e("start init")
        setIAPServiceStatus(IAPStatus.INITING)
        // Product ids are loaded before any query so querySkuDetailsAsync can classify the
        // returned details.
        initProducts()
        billingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        setIAPServiceStatus(IAPStatus.INITED)
        startConnectBillingService()
    }

    /**
     * Appends the configured ids to the temp lists without clearing them; a null id list in the
     * options adds nothing.
     */
    fun initProducts() {
        val telnoNoIAP = TelnoNoIAP.getInstance()
        val iapOptions = telnoNoIAP.getIAPOptions()
        iapOptions.consumeProductIds?.let { tempConsumableSkus.addAll(it) }
        iapOptions.nonConsumeProductIds?.let { tempNonConsumableSkus.addAll(it) }
        iapOptions.subscribeProductIds?.let { tempSubscribeSkus.addAll(it) }
    }

    /**
     * Both id lists go out in one INAPP query; consumable and non-consumable are told apart
     * afterwards using the temp lists, not by which argument an id came from.
     */
    override fun queryPurchaseProductDetails(
        consumeProductList: List<String>,
        nonConsumeProductList: List<String>,
        queryListener: OnIAPProductDetailsQueryListener
    ) {
        hasQueryProduct = true
        val skuList = mutableListOf<String>()
        skuList.addAll(consumeProductList)
        skuList.addAll(nonConsumeProductList)
        //query in-app product info
        querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, queryListener)
    }

    /**
     * Subscription details use the SUBS type, so they get PRODUCT_TYPE_SUBS and enter
     * subscribeSkus only when configured.
     */
    override fun querySubscriptionProductDetails(productList: List<String>, queryListener: OnIAPProductDetailsQueryListener) {
        //query subs product info
        querySkuDetailsAsync(BillingClient.SkuType.SUBS, productList, queryListener)
    }

    /**
     * Runs synchronously on the caller's thread and needs billingClient to exist, so it must
     * follow init. INAPP purchases come first in the list, followed by SUBS purchases when
     * subscriptions are supported.
     */
    override fun queryPurchases(purchasesQueryListener: OnIAPPurchasesQueryListener) {
        NoxLog.e("queryPurchasesAsync start")
        val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        val validPurchases = HashSet<Purchase>()
        val purchasesDetails = mutableListOf<PurchasesDetail>()
        result.purchasesList?.forEach { purchase ->
            validPurchases.add(purchase)
            val purchasesDetail = PurchasesDetail(purchase.orderId, purchase.signature, purchase.originalJson)
            purchasesDetails.add(purchasesDetail)
        }
        // Subscription purchases are asked for only when the device's billing service supports
        // subscriptions.
        if (isSupportSubscription()) {
            val subsResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
            subsResult.purchasesList?.forEach { purchase ->
                validPurchases.add(purchase)
                val purchasesDetail = PurchasesDetail(purchase.orderId, purchase.signature, purchase.originalJson)
                purchasesDetails.add(purchasesDetail)
            }
        }
        purchasesQueryListener.onPurchasesQuerySuccess(purchasesDetails)
    }

    /**
     * Calls into billingClient, so it also requires init to have run.
     */
    override fun isSupportSubscription(): Boolean {
        return billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode == BillingClient.BillingResponseCode.OK
    }

    /**
     * Only starts the purchase screen; the outcome arrives later through onPurchasesUpdated. If
     * the ProductDetail cannot be turned back into SkuDetails, the registered purchases update
     * listener gets ERROR with an empty list.
     */
    override fun consume(activity: Activity, product: ProductDetail) {
        val skuDetails = GoogleIAPData.transformToSkuDetails(product)
        if (skuDetails != null) {
            launchBillingFlow(activity, skuDetails)
        } else {
            purchasesUpdateListener.onUpdated(IAPError.ERROR, "can't parse product info", emptyList())
        }
    }

    override fun getIAPServiceStatus(): IAPStatus {
        return status
    }

    override fun registerIAPServiceStatusChangeListener(statusChangeListener: IAPServiceStatusChangeListener) {
        this.statusChangeListener = statusChangeListener
    }

    override fun registerPurchasesUpdateListener(purchasesUpdateListener: OnIAPPurchasesUpdateListener) {
        this.purchasesUpdateListener = purchasesUpdateListener
    }

    /**
     * Notifies only when the status differs from the last one reported. For example, INITING,
     * INITED, UNAVAILABLE, UNAVAILABLE sends three callbacks, because the repeated UNAVAILABLE is
     * dropped.
     */
    fun setIAPServiceStatus(status: IAPStatus) {
        currentStatus?.let {
            if (it != status) {
                statusChangeListener.onStatusChanged(status)
            }
        } ?: run {
            statusChangeListener.onStatusChanged(status)
        }
        currentStatus = status
    }

    /**
     * The return value of launchBillingFlow is not read; every result, including failures, is
     * expected through onPurchasesUpdated.
     */
    private fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        NoxLog.e("launchBillingFlow start")
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        NoxLog.e("launchBillingFlow params---sku:" + skuDetails.sku)
        billingClient.launchBillingFlow(activity, billingFlowParams)
    }

    /**
     * The listener gets either one failure with the response code or one success list, in the
     * order the store returned the details. Along the way, the confirmed ids are added to the
     * consumable, non-consumable or subscription lists.
     */
    private fun querySkuDetailsAsync(
        skuType: String,
        skuList: List<String>,
        queryListener: OnIAPProductDetailsQueryListener
    ) {
        NoxLog.e("querySkuDetailsAsync start")
        val skuDetailsParams = SkuDetailsParams.newBuilder()
            .setType(skuType)
            .setSkusList(skuList)
            .build()
        billingClient.querySkuDetailsAsync(skuDetailsParams,
            SkuDetailsResponseListener { billingResult, skuDetailsList ->
                NoxLog.e("querySkuDetailsAsync result:" + billingResult.responseCode + ",data:" + skuDetailsList)
                // On a failed query nothing is added to the confirmed id lists, so later
                // processPurchases calls do not treat those ids as consumable.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    NoxLog.e("querySkuDetailsAsync response code not OK")
                    queryListener.onQueryDetailsFailed(
                        IAPError.ERROR,
                        "error status : ${billingResult.responseCode}"
                    )
                    return@SkuDetailsResponseListener
                }
                // A null details list with an OK code gives an empty success list.
                val productDetails = mutableListOf<ProductDetail>()
                (skuDetailsList ?: emptyList<SkuDetails>()).forEach { skuDetails ->
                    NoxLog.e("querySkuDetailsAsync skuDetails:" + skuDetails.sku)
                    val productDetail = ProductDetail(skuDetails.originalJson)
                    productDetail.productId = skuDetails.sku
                    // productType follows the requested query type, while customProductType also
                    // uses configuration. For example, an id listed as consumable in an INAPP
                    // query gets PRODUCT_TYPE_INAPP, a non-consumable id gets
                    // PRODUCT_TYPE_NONCONSUME, and an id in neither list keeps its default
                    // customProductType.
                    if (BillingClient.SkuType.INAPP == skuType) {
                        productDetail.productType = PurchasesDetail.PRODUCT_TYPE_INAPP
                        if (tempConsumableSkus.contains(skuDetails.sku)) {
                            productDetail.customProductType = ProductDetail.PRODUCT_TYPE_INAPP
                        } else if (tempNonConsumableSkus.contains(skuDetails.sku)) {
                            productDetail.customProductType = ProductDetail.PRODUCT_TYPE_NONCONSUME
                        }
                    } else if (BillingClient.SkuType.SUBS == skuType) {
                        productDetail.productType = PurchasesDetail.PRODUCT_TYPE_SUBS
                        productDetail.customProductType = ProductDetail.PRODUCT_TYPE_SUBS
                    }
                    productDetails.add(productDetail)
                    // This classification uses the type the store reports on each detail, and the
                    // contains checks keep the lists free of duplicates when the same id is
                    // queried again.
                    when {
                        BillingClient.SkuType.INAPP == skuDetails.type -> when {
                            tempConsumableSkus.contains(skuDetails.sku) -> {
                                if (!consumableSkus.contains(skuDetails.sku)) {
                                    consumableSkus.add(skuDetails.sku)
                                }
                            }
                            tempNonConsumableSkus.contains(skuDetails.sku) -> {
                                if (!nonConsumableSkus.contains(skuDetails.sku)) {
                                    nonConsumableSkus.add(skuDetails.sku)
                                }
                            }
                        }

                        // A subscription id is kept only if it was configured as a subscription.
                        BillingClient.SkuType.SUBS == skuDetails.type -> {
                            if (!subscribeSkus.contains(skuDetails.sku) &&
                                tempSubscribeSkus.contains(skuDetails.sku)
                            ) {
                                subscribeSkus.add(skuDetails.sku)
                            }
                        }
                    }
                }
                queryListener.onQueryDetailsSuccess(productDetails)
            })
    }

    /**
     * Maps each billing response code to an IAPError for purchasesUpdateListener. Only OK carries
     * purchases; each of the other codes sends an empty list.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        NoxLog.e("onPurchasesUpdated start")
        NoxLog.e("onPurchasesUpdated result:" + billingResult.responseCode + ",data:" + purchases)
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                val purchasesDetails = mutableListOf<PurchasesDetail>()
                purchases?.forEach { purchase ->
                    val purchasesDetail = PurchasesDetail(purchase.orderId, purchase.signature, purchase.originalJson)
                    purchasesDetails.add(purchasesDetail)
                }
                purchasesUpdateListener.onUpdated(IAPError.OK, "", purchasesDetails)
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                purchasesUpdateListener.onUpdated(IAPError.USER_CANCELED, "user canceled", emptyList())
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                purchasesUpdateListener.onUpdated(IAPError.CONSUME_ALREADY_OWNED, "product already owned", emptyList())
            }
            // Besides reporting the error, this marks the service UNAVAILABLE and starts a
            // reconnect with the current backoff delay.
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                purchasesUpdateListener.onUpdated(IAPError.SERVICE_UNAVAILABLE, "service disconnected", emptyList())
                setIAPServiceStatus(IAPStatus.UNAVAILABLE)
                startConnectBillingService()
            }
            else -> {
                purchasesUpdateListener.onUpdated(
                    IAPError.ERROR,
                    "unknown error,third error code:${billingResult.responseCode}", emptyList()
                )
            }
        }
    }

    /**
     * The details in the set are changed in place, with purchase state, signature result and
     * process flag, and the same set is handed back to the listener. An empty set succeeds right
     * away on the caller's thread; otherwise the work runs on an IO coroutine.
     */
    override fun processPurchases(
        purchasesDetails: HashSet<PurchasesDetail>,
        processPurchasesListener: OnIAPProcessPurchasesListener
    ) {
        NoxLog.e("processPurchases start valid data:" + purchasesDetails)
        // Nothing to consume or acknowledge: an empty set succeeds at once.
        if (purchasesDetails.isEmpty()) return processPurchasesListener.onProcessPurchasesSuccess(purchasesDetails)
        CoroutineScope(Job() + Dispatchers.IO).launch {
            val validPurchases = HashSet<Purchase>(purchasesDetails.size)
            // Each detail is rebuilt as a Google Purchase so its state and signature can be
            // checked.
            purchasesDetails.forEach { purchasesDetail ->
                val purchase = TransformTool.transformPurchaseNoxToGoogle(purchasesDetail)
                NoxLog.e("processPurchases purchaseState:" + purchase.purchaseState)
                // Only PURCHASED entries with a valid signature go on to consume or acknowledge;
                // pending or unspecified ones are only tagged with their state.
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PENDING -> {
                        purchasesDetail.purchaseState = PurchasesDetail.PurchaseState.PURCHASE_STATE_PENDING
                    }
                    Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                        purchasesDetail.purchaseState = PurchasesDetail.PurchaseState.PURCHASE_STATE_UNSPECIFIED
                    }
                    Purchase.PurchaseState.PURCHASED -> {
                        val isSignatureValid = isSignatureValid(purchase)
                        purchasesDetail.purchaseState = PurchasesDetail.PurchaseState.PURCHASE_STATE_PURCHASED
                        purchasesDetail.isSignatureValid = isSignatureValid
                        if (isSignatureValid) {
                            validPurchases.add(purchase)
                        }
                    }
                }
            }
            //Sort consumables and non-consumables
            val consumables = mutableListOf<Purchase>()
            val nonConsumables = mutableListOf<Purchase>()
            // A purchase counts as consumable only if its sku was confirmed by an earlier product
            // details query. Without that query every valid purchase goes to the acknowledge path.
            validPurchases.forEach { purchase ->
                if (consumableSkus.contains(purchase.sku)) {
                    consumables.add(purchase)
                } else {
                    nonConsumables.add(purchase)
                }
            }
            // The set cannot be empty here because of the early return, so this fails exactly when
            // no purchase passed the state and signature checks; the listener is called on the
            // main dispatcher.
            if (purchasesDetails.isNotEmpty() && validPurchases.isEmpty()) {
                launch(Dispatchers.Main) {
                    processPurchasesListener.onProcessPurchasesFailed(
                        7,
                        "purchase invalid,confirm the public key!"
                    )
                }
                return@launch
            }
            //Consume consumable purchases
            handleConsumablePurchasesAsync(consumables, purchasesDetails, processPurchasesListener)
            //Mark non consumables acknowledged
            acknowledgeNonConsumablePurchasesAsync(nonConsumables, purchasesDetails, processPurchasesListener)
        }
    }

    /**
     * Starts one consumeAsync per purchase, records each outcome on the matching detail, and calls
     * the success listener once the number of answers equals the list size.
     */
    private fun handleConsumablePurchasesAsync(
        consumables: List<Purchase>,
        purchasesDetails: HashSet<PurchasesDetail>,
        processPurchasesListener: OnIAPProcessPurchasesListener
    ) {
        NoxLog.e("handleConsumablePurchasesAsync start data:" + consumables)
        // Shared by all consume callbacks; the callback that brings it up to consumables.size
        // sends the success callback.
        var forCount = 0
        for (purchase in consumables) {
            val consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            billingClient.consumeAsync(consumeParams) { billingResult, purchaseToken ->
                NoxLog.e("handleConsumablePurchasesAsync consume result:" + billingResult.responseCode + ",purchaseToken:" + purchaseToken)
                // A failed consume is not retried; the detail is only marked with process false.
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    recordPurchasesDetail(purchase.orderId, false, purchasesDetails)
                } else {
                    recordPurchasesDetail(purchase.orderId, true, purchasesDetails)
                }
                forCount++
                if (forCount == consumables.size) {
                    processPurchasesListener.onProcessPurchasesSuccess(purchasesDetails)
                }
            }
        }
    }

    /**
     * Every detail with the given orderId gets the flag, and an orderId with no match changes
     * nothing.
     */
    private fun recordPurchasesDetail(orderId: String, isSuccess: Boolean, purchasesDetails: HashSet<PurchasesDetail>) {
        purchasesDetails.forEach { purchasesDetail ->
            if (purchasesDetail.orderId == orderId) {
                purchasesDetail.process = isSuccess
            }
        }
    }

    private fun disburseConsumableEntitlements(purchase: Purchase) {
        NoxLog.e("disburseConsumableEntitlements start")
        CoroutineScope(Job() + Dispatchers.IO).launch {
            //No entitlement is delivered here yet
            when (purchase.sku) {
                "nox_iap_test1" -> {
                }
                else -> {
                }
            }
        }
    }

    /**
     * Works like the consume helper, but purchases already acknowledged are counted as finished
     * without a call to the store, and their process flag is left unchanged.
     */
    private fun acknowledgeNonConsumablePurchasesAsync(
        nonConsumables: List<Purchase>,
        purchasesDetails: HashSet<PurchasesDetail>,
        processPurchasesListener: OnIAPProcessPurchasesListener
    ) {
        NoxLog.e("acknowledgeNonConsumablePurchasesAsync start data:" + nonConsumables)
        CoroutineScope(Job() + Dispatchers.IO).launch {
            var forCount = 0
            for (purchase in nonConsumables) {
                NoxLog.e(
                    "acknowledgeNonConsumablePurchasesAsync nonConsumables token:" + purchase.purchaseToken
                            + ",isAcknowledged:" + purchase.isAcknowledged
                )
                // Only unacknowledged purchases need an acknowledgePurchase call.
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                        NoxLog.e("acknowledgeNonConsumablePurchasesAsync acknowledgePurchase result:" + billingResult.responseCode)
                        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                            recordPurchasesDetail(purchase.orderId, false, purchasesDetails)
                        } else {
                            recordPurchasesDetail(purchase.orderId, true, purchasesDetails)
                        }
                        forCount++
                        if (forCount == nonConsumables.size) {
                            processPurchasesListener.onProcessPurchasesSuccess(purchasesDetails)
                        }
                    }
                } else {
                    // Counting skipped purchases too lets the total reach nonConsumables.size when
                    // every purchase was already acknowledged.
                    forCount++
                    if (forCount == nonConsumables.size) {
                        processPurchasesListener.onProcessPurchasesSuccess(purchasesDetails)
                    }
                }
            }
        }
    }

    private fun disburseNonConsumableEntitlement(purchase: Purchase) {
        NoxLog.e("disburseNonConsumableEntitlement start")
        CoroutineScope(Job() + Dispatchers.IO).launch {
            //No entitlement is delivered here yet
        }
    }

    /**
     * Checks originalJson and signature against the key stored in init, so it returns a meaningful
     * result only after init has run.
     */
    private fun isSignatureValid(purchase: Purchase): Boolean {
        NoxLog.e("isSignatureValid start")
        return Security.verifyPurchase(
            Security.BASE_64_ENCODED_PUBLIC_KEY,
            purchase.originalJson, purchase.signature
        )
    }

    /**
     * Schedules one connection attempt after connectDelayTime and doubles the delay for the next
     * one. Starting from 0, attempts run after 0, 2, 4, 8 ms and so on, until a successful setup
     * resets the delay to 0.
     */
    private fun startConnectBillingService() {
        // Handler() binds to the calling thread's looper, so the retry runs on whichever thread
        // started the connection.
        handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                // A delay of 0 would stay 0 when doubled, so it is raised to 1 first; the first
                // retry after a reset then waits 2 ms.
                if (connectDelayTime == 0L) {
                    connectDelayTime = 1L
                }
                connectDelayTime *= 2
                connectBillingService()
            }
        }, connectDelayTime)
    }

    /**
     * A dropped connection schedules another attempt. A completed setup settles the status, and
     * only OK stops the retries and signals init success.
     */
    private fun connectBillingService() {
        billingClient.startConnection(object : BillingClientStateListener {
            // A lost connection moves the status to UNAVAILABLE and reconnects with the doubled
            // delay.
            override fun onBillingServiceDisconnected() {
                NoxLog.e("startConnectBillingService onBillingServiceDisconnected")
                setIAPServiceStatus(IAPStatus.UNAVAILABLE)
                startConnectBillingService()
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                NoxLog.e("startConnectBillingService onBillingSetupFinished code:" + billingResult.responseCode + ",msg:{" + billingResult.debugMessage + "}")
                when (billingResult.responseCode) {
                    // onInitSuccess is called after every successful setup, including reconnects
                    // after a disconnect, not only after the first one.
                    BillingClient.BillingResponseCode.OK -> {
                        connectDelayTime = 0
                        setIAPServiceStatus(IAPStatus.AVAILABLE)
                        initListener.onInitSuccess()
                    }
                    // BILLING_UNAVAILABLE and other failure codes only set UNAVAILABLE; no further
                    // attempt is scheduled from here.
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                        NoxLog.e("startConnectBillingService billing unavailable")
                        setIAPServiceStatus(IAPStatus.UNAVAILABLE)
                    }
                    else -> {
                        setIAPServiceStatus(IAPStatus.UNAVAILABLE)
                        NoxLog.e("startConnectBillingService billing not ok")
                    }
                }
            }
        })
    }
}
