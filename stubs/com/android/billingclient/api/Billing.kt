/*
 * Stand-in for Google Play Billing 3.x (com.android.billingclient.api, with billing-ktx's
 * querySkuDetails): only the members the IAP module calls. It answers unpaid: the product list comes
 * from a data file (stubs/billing-products.json, or the file named by the system property
 * telnono.stub.billing), every purchase flow ends with USER_CANCELED, and a flow completes only with
 * a purchase that a test signed itself and handed in through BillingClient.completeNextPurchase.
 * Callbacks arrive on the main looper, as the real library delivers them.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class BillingResult(val responseCode: Int, val debugMessage: String = "")

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

class SkuDetails(val originalJson: String) {
    private val json = JSONObject(originalJson)
    val sku: String get() = json.optString("productId")
    val type: String get() = json.optString("type")
}

/** Purchase data as Play signs it: purchaseState 0 is purchased, 4 pending. */
class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)
    val orderId: String get() = json.optString("orderId")
    val sku: String get() = json.optString("productId")
    val purchaseToken: String get() = json.optString("purchaseToken")
    val isAcknowledged: Boolean get() = json.optBoolean("acknowledged")
    val purchaseState: Int
        get() = when (json.optInt("purchaseState")) {
            0 -> PurchaseState.PURCHASED
            4 -> PurchaseState.PENDING
            else -> PurchaseState.UNSPECIFIED_STATE
        }

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>?)

    override fun equals(other: Any?) = other is Purchase && other.originalJson == originalJson && other.signature == signature
    override fun hashCode() = originalJson.hashCode()
    override fun toString() = "Purchase. Json: $originalJson"
}

class SkuDetailsParams(val skuType: String, val skusList: List<String>) {
    class Builder {
        private var type = ""
        private var skus: List<String> = emptyList()
        fun setType(type: String) = apply { this.type = type }
        fun setSkusList(skusList: List<String>) = apply { skus = skusList }
        fun build() = SkuDetailsParams(type, skus)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val skuDetails: SkuDetails) {
    class Builder {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class ConsumeParams(val purchaseToken: String) {
    companion object {
        fun newBuilder() = TokenParamsBuilder(::ConsumeParams)
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    companion object {
        fun newBuilder() = TokenParamsBuilder(::AcknowledgePurchaseParams)
    }
}

/** The builder of the parameters that carry only a purchase token. */
class TokenParamsBuilder<T>(private val make: (String) -> T) {
    private var token = ""
    fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
    fun build() = make(token)
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object FeatureType {
        const val SUBSCRIPTIONS = "subscriptions"
    }

    object BillingResponseCode {
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * Unlike the real builder, which throws IllegalArgumentException when there is no listener
         * or enablePendingPurchases was not called, this one ignores the context and that call. It
         * fails only when the listener is missing, and then with a NullPointerException.
         */
        fun build() = BillingClient(listener!!)
    }

    /** The account's purchases that are not consumed yet, with their sku type. */
    private val owned = mutableListOf<Pair<String, Purchase>>()
    private val main = Handler(Looper.getMainLooper())

    fun startConnection(listener: BillingClientStateListener) {
        // Setup always succeeds here, while the real client binds to the Play Store service and
        // can answer BILLING_UNAVAILABLE or later call onBillingServiceDisconnected.
        main.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun isFeatureSupported(feature: String) = BillingResult(
        if (feature == FeatureType.SUBSCRIPTIONS) BillingResponseCode.OK else BillingResponseCode.FEATURE_NOT_SUPPORTED
    )

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val result = try {
            val products = JSONArray(File(System.getProperty("telnono.stub.billing", "stubs/billing-products.json")).readText())
            val details = (0 until products.length()).map { SkuDetails(products.getJSONObject(it).toString()) }
                .filter { it.type == params.skuType && it.sku in params.skusList }
            BillingResult(BillingResponseCode.OK) to details
        } catch (e: Exception) {
            BillingResult(BillingResponseCode.ERROR, e.toString()) to null
        }
        main.post { listener.onSkuDetailsResponse(result.first, result.second) }
    }

    fun queryPurchases(skuType: String): Purchase.PurchasesResult = synchronized(owned) {
        Purchase.PurchasesResult(BillingResult(BillingResponseCode.OK), owned.filter { it.first == skuType }.map { it.second })
    }

    /** The flow is unpaid unless a test handed in a signed purchase of this sku. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // The activity is ignored and no purchase screen opens, unlike the real client, which
        // shows Play's purchase dialog over it.
        val sku = params.skuDetails.sku
        val paid = nextPurchase?.takeIf { it.sku == sku }
        val result = synchronized(owned) {
            when {
                owned.any { it.second.sku == sku } -> BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED)
                paid == null -> BillingResult(BillingResponseCode.USER_CANCELED, "no payment made")
                else -> BillingResult(BillingResponseCode.OK).also {
                    nextPurchase = null
                    owned.add(params.skuDetails.type to paid)
                }
            }
        }
        val purchases = if (result.responseCode == BillingResponseCode.OK) mutableListOf(paid!!) else null
        main.post { listener.onPurchasesUpdated(result, purchases) }
        return BillingResult(BillingResponseCode.OK)
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val consumed = synchronized(owned) { owned.removeAll { it.second.purchaseToken == params.purchaseToken } }
        main.post { listener.onConsumeResponse(ownedResult(consumed), params.purchaseToken) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        // Acknowledging changes nothing here: the owned purchase keeps whatever isAcknowledged its
        // JSON gave, whereas Play reports the purchase acknowledged afterwards.
        val known = synchronized(owned) { owned.any { it.second.purchaseToken == params.purchaseToken } }
        main.post { listener.onAcknowledgePurchaseResponse(ownedResult(known)) }
    }

    private fun ownedResult(owned: Boolean) =
        BillingResult(if (owned) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED)

    companion object {
        @Volatile
        private var nextPurchase: Purchase? = null

        fun newBuilder(context: Context) = Builder(context)

        /** A test's payment: the next purchase flow of this purchase's sku completes with it. */
        @JvmStatic
        fun completeNextPurchase(originalJson: String, signature: String) {
            nextPurchase = Purchase(originalJson, signature)
        }
    }
}

class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult = suspendCoroutine { cont ->
    querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
        cont.resume(SkuDetailsResult(billingResult, skuDetailsList))
    }
}
