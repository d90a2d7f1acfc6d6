/*
 * Wraps the Google Play Billing client as one shared instance per process: init builds the client
 * with this object as its purchase listener and connects, reconnecting whenever the service drops.
 * Queried SKU details are cached in a map keyed by SKU, and consume looks a SKU up there to launch
 * the purchase flow. Purchase results arrive in onPurchasesUpdated, or from the cached purchase
 * query on ITEM_ALREADY_OWNED. They are filtered to PURCHASED items with a valid signature and
 * split by CONSUMABLE_SKUS: consumables are consumed and the rest acknowledged, with entitlements
 * disbursed only after Play confirms. init must run before any billing call, and the details
 * listener must be set before query results arrive, or the lateinit fields throw.
 */
package com.talvirio.sdk.iap.proxy.google

import android.app.Activity
import android.app.Application
import android.content.Context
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
import com.android.billingclient.api.SkuDetailsResult
import com.android.billingclient.api.querySkuDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only reachable through getInstance, which keeps one object per process.
 */
class GoogleIAP private constructor(application: Application) : PurchasesUpdatedListener {
    /**
     * Set on the first init call, so later calls return before building a second client.
     */
    var isInit = false
    /**
     * Accessing either lateinit field before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var skuDetailsListener:SkuDetailsListener
    private lateinit var billingClient: BillingClient

    /**
     * processPurchases treats a purchase as consumable only if its SKU is here; every other valid
     * purchase is acknowledged instead.
     */
    private val CONSUMABLE_SKUS: MutableList<String> = mutableListOf<String>()
    private val CONSUMABLE_SKU_DETAILS: MutableList<SkuDetails> = mutableListOf<SkuDetails>()
    /**
     * Filled by the details query callback; a later result for the same SKU replaces the earlier
     * entry.
     */
    private val CONSUMABLE_SKU_DETAILS_MAP: MutableMap<String,SkuDetails> = mutableMapOf()

    companion object {
        // For Singleton instantiation
        @Volatile private var INSTANCE: GoogleIAP? = null

        // Double-checked locking: the volatile read skips the lock once set, and the second check
        // inside synchronized makes racing threads share one instance.
        fun getInstance(application: Application): GoogleIAP {

            return INSTANCE ?: synchronized(this) {
                INSTANCE?: GoogleIAP(application).also {
                    INSTANCE = it

                }
            }
        }

    }

    fun init(context: Context){
        NoxLog.e("call init")
        // The flag is set before the client is built, so a second call with a different context is
        // ignored too.
        if(isInit)return
        isInit = true
        NoxLog.e("start init")
        /**
         * The PurchasesUpdatedListener receives the results of purchases started by the app
         * as well as purchases started from the Play Store directly.
         */
        billingClient =
            BillingClient.newBuilder(context)
                .enablePendingPurchases() // 支持挂起的交易
                .setListener(this)
                .build()
        // Connecting is asynchronous; the outcome is only reported later in
        // onBillingSetupFinished.
        startConnectBillingService()
    }


    /**
     * An empty list is ignored. Nothing is deduplicated, so passing ["a"] twice stores ["a","a"],
     * which is harmless because the list is only read with contains.
     */
    fun setProductIds(productIds:List<String>){
        if(productIds.isNotEmpty()){
            CONSUMABLE_SKUS.addAll(productIds)
        }
    }

    fun setQuerySkuDetailListener(listener: SkuDetailsListener){
        this.skuDetailsListener = listener
    }

    /**
     * Suspends while the KTX query runs on the IO dispatcher.
     */
    suspend fun querySkuDetails(context: Context, skuIdList: ArrayList<String>) {
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuIdList).setType(BillingClient.SkuType.INAPP)
        // The result is not used yet
        val skuDetailsResult: SkuDetailsResult = withContext(Dispatchers.IO) {
            billingClient.querySkuDetails(params.build())
        }
    }

    private fun querySkuDetailsAsync(skuType: String, skuList: List<String>) {
        NoxLog.e("querySkuDetailsAsync start")
        val params = SkuDetailsParams.newBuilder()
                .setType(skuType)
                .setSkusList(skuList)
                .build()
            // On a non-OK code the listener gets onQueryFail with the code and nothing is cached.
            // On OK each SKU is cached, then the whole list goes to onQuerySuccess.
            billingClient.querySkuDetailsAsync(params) { result, data ->
                NoxLog.e("querySkuDetailsAsync result:${result.responseCode},data:${data}")
                if(result.responseCode != BillingClient.BillingResponseCode.OK){
                    NoxLog.e("querySkuDetailsAsync response code not OK")
                    skuDetailsListener.onQueryFail("error status : ${result.responseCode}")
                    return@querySkuDetailsAsync
                }
                // A null list is treated as empty, so nothing is cached.
                for(skuDetails in data ?: emptyList()){
                    NoxLog.e("querySkuDetailsAsync skuDetails:${skuDetails.sku}")
                    CoroutineScope(Job() + Dispatchers.IO).launch {

                    }
                    CONSUMABLE_SKU_DETAILS_MAP[skuDetails.sku] = skuDetails
                }
                // A null list skips the success callback, so the listener hears nothing in that
                // case.
                data?.let { skuDetailsListener.onQuerySuccess(it) }
            }

    }

    private fun startConnectBillingService() {
        // On disconnect the listener starts a new connection at once, with no delay or retry
        // limit.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                // Reconnect right away
                NoxLog.e("startConnectBillingService onBillingServiceDisconnected")
                startConnectBillingService()
            }
            override fun onBillingSetupFinished(result: BillingResult) {
                NoxLog.e("startConnectBillingService onBillingSetupFinished code:${result.responseCode},msg:{${result.debugMessage}}")
                // Every branch only logs; no state changes with the setup result.
                when(result.responseCode){
                    BillingClient.BillingResponseCode.OK -> {
                    }
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ->{
                        NoxLog.e("startConnectBillingService billing unavailable")
                    }
                    else -> {
                        NoxLog.e("startConnectBillingService billing not ok")
                    }
                }
            }
        })
    }

    /**
     * Reads the cached in-app purchases and processes them.
     */
    private fun queryPurchasesAsync() {
        NoxLog.e("queryPurchasesAsync start")

        val purchasesResult = HashSet<Purchase>()
        // Reads the purchases the Play client holds locally. A null purchasesList adds nothing,
        // and processPurchases then gets an empty set.
        var result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        result.purchasesList?.let {
            purchasesResult.addAll(it)
        }

        processPurchases(purchasesResult)
    }

    private fun processPurchases(purchasesResult: HashSet<Purchase>) {
        NoxLog.e("processPurchases start valid data:${purchasesResult}")
        // Runs in a fresh IO scope that nothing cancels, so the work outlives any caller.
        CoroutineScope(Job() + Dispatchers.IO).launch {
            val validPurchases = HashSet<Purchase>(purchasesResult.size)
            for (purchase in purchasesResult) {
                NoxLog.e("processPurchases purchaseState:${purchase.purchaseState}")
                // Only PURCHASED items are kept; PENDING and other states are dropped here without
                // notice.
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        // 签名验证
                        if (isSignatureValid((purchase))) {
                           validPurchases += purchase
                        }
                    }
                }
            }
            // Example: with CONSUMABLE_SKUS = ["a"] and valid purchases for "a" and "b", "a" is
            // consumed and "b" is acknowledged.
            val (consumables, nonConsumables) = validPurchases.partition {
                //仅在消耗品SKU列表中查找SKU
                CONSUMABLE_SKUS.contains(it.sku)
            }
            handleConsumablePurchasesAsync(consumables)
            acknowledgeNonConsumablePurchasesAsync(nonConsumables)
        }
    }

    /**
     * Consumes each purchase and disburses its entitlement once the consume succeeds.
     */
    private fun handleConsumablePurchasesAsync(consumables:List<Purchase>) {
        NoxLog.e("handleConsumablePurchasesAsync start data:${consumables}")
        for (purchase in consumables) {
            val consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

            // Each purchase gets its own consume call; the entitlement is disbursed only when the
            // result is OK, and a failed consume is not retried here.
            billingClient.consumeAsync(consumeParams) { billingResult, outToken ->
                NoxLog.e("handleConsumablePurchasesAsync consume result:${billingResult.responseCode},purchaseToken:${outToken}")
                if(billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                    disburseConsumableEntitlements(purchase)
                }
            }
        }
    }

    private fun disburseConsumableEntitlements(purchase:Purchase) {
        NoxLog.e("disburseConsumableEntitlements start")
        CoroutineScope(Job() + Dispatchers.IO).launch {
            // A SKU with no matching branch falls through and does nothing.
            when (purchase.sku) {
                "nox_iap_test1" -> {
                    // No entitlement is granted yet
                }
            }
        }
    }

    private fun acknowledgeNonConsumablePurchasesAsync(nonConsumables:List<Purchase>) {
        NoxLog.e("acknowledgeNonConsumablePurchasesAsync start data:${nonConsumables}")
        CoroutineScope(Job() + Dispatchers.IO).launch {
            for (purchase in nonConsumables) {
                NoxLog.e("acknowledgeNonConsumablePurchasesAsync nonConsumables token:${purchase.purchaseToken}")
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                // Acknowledgement is asynchronous; the entitlement follows only an OK result.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    NoxLog.e("acknowledgeNonConsumablePurchasesAsync acknowledgePurchase result:${billingResult.responseCode}")
                    if(billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                        disburseNonConsumableEntitlement(purchase)
                    }
                }
            }
        }
    }

    private fun disburseNonConsumableEntitlement(purchase:Purchase) {
        NoxLog.e("disburseNonConsumableEntitlement start")
        CoroutineScope(Job() + Dispatchers.IO).launch {
            // No entitlement is granted yet
        }
    }

    private fun isSignatureValid(purchase: Purchase):Boolean {
        NoxLog.e("isSignatureValid start")
        // Verification uses the class's stored public key against the purchase's original JSON and
        // its signature.
        return Security.verifyPurchase(
            Security.BASE_64_ENCODED_PUBLIC_KEY, purchase.originalJson, purchase.signature
        )
    }

    /**
     * Starts a purchase flow rather than consuming anything. The SKU's details must already be
     * cached, or getSkuDetail throws NullPointerException.
     */
    fun consume(activity:Activity,skuId:String) {
        val skuDetails: SkuDetails =
            getSkuDetail(skuId)
        launchBillingFlow(activity, skuDetails)
    }

    private fun isSkuAvailable(skuId:String):Boolean {
        // True once a details query has cached this SKU.
        return CONSUMABLE_SKU_DETAILS_MAP.containsKey(skuId)
    }

    private fun getSkuDetail(skuId:String):SkuDetails {
        // The non-null assertion makes a missing SKU throw instead of returning null.
        return CONSUMABLE_SKU_DETAILS_MAP[skuId]!!
    }

    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        NoxLog.e("launchBillingFlow start")
        val newSku = skuDetails.sku
        val oldSku = getOldSku(newSku)

        val flowParams =
            BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()

        NoxLog.e("launchBillingFlow params---oldSku:${oldSku},sku:${skuDetails.sku}")
        // The purchase outcome is delivered later to onPurchasesUpdated, not returned here.
        billingClient.launchBillingFlow(activity, flowParams)
    }

    private fun getOldSku(sku:String):String? {
        return null
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        NoxLog.e("onPurchasesUpdated start")
        NoxLog.e("onPurchasesUpdated result:${billingResult.responseCode},data:${purchases}")
        // OK with a non-null list goes to processPurchases. ITEM_ALREADY_OWNED re-reads cached
        // purchases so the owned item can be consumed or acknowledged. SERVICE_DISCONNECTED
        // reconnects. Every other code, including USER_CANCELED, is ignored.
        when(billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK ->{
                if (purchases != null) {
                    processPurchases(purchases.toHashSet())
                }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ->{
                //购买的商品已经被拥有
                queryPurchasesAsync()
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ->{
                //连接丢失
                startConnectBillingService()
            }
            else -> {
            }
        }
    }


}
