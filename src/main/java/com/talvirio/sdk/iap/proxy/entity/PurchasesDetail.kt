/*
 * Holds one purchase record built from a raw purchase JSON string, which setOrderDetails can later
 * enrich with a second order-details JSON. Both constructors and setOrderDetails go through
 * parsePurchaseToJson, which turns malformed input into an empty object. Missing fields then fall
 * back to the opt* defaults: empty text, 0 or false. isExpire compares expiryTimeMillis with the
 * timestamp taken when the object was created, so its answer only means something after
 * setOrderDetails has supplied an expiry. Every field is public and mutable, and isSignatureValid
 * and process are not set anywhere in this class.
 */
package com.talvirio.sdk.iap.proxy.entity

import android.util.Log
import org.json.JSONObject

class PurchasesDetail {

    object PurchaseState {
        var PURCHASE_STATE_UNSPECIFIED = 0
        var PURCHASE_STATE_PURCHASED = 1
        var PURCHASE_STATE_PENDING = 2
    }

    object AcknowledgementState {
        var STATE_NONACKNOWLEDGE = 0
        var STATE_ACKNOWLEDGED = 1
    }

    var productId = ""            //商品Id
    var orderId = ""              //订单标识
    var signature = ""            //签名
    var productType = PRODUCT_TYPE_UNKNOWN  //订单类型，是否可重复购买
    var orderData = ""              //订单详细原始数据
    var orderParseData = JSONObject()  //订单详细数据
    var purchaseState = PurchaseState.PURCHASE_STATE_UNSPECIFIED  //订单状态 0.未指定 1.已支付 2.待支付
    var countryCode = ""        //国家码
    var kind = ""               //订单类型
    var acknowledgementState = AcknowledgementState.STATE_NONACKNOWLEDGE   //确认状态 0：未确认、1：已确认
    var purchaseType = 0        //购买类型
    var priceCurrencyCode = ""  //货币code
    var priceAmountMicros = 0L  //以微单位表示的金额
    var autoRenewing = false    //续订状态(FALSE：未开启，TRUE：开启）。
    var expiryTimeMillis = 0L   //过期时间（毫秒）
    /**
     * Set once at construction and never refreshed, so isExpire measures against creation time
     * rather than the current time.
     */
    var systemTimestamp = System.currentTimeMillis() //系统时间戳
    var isSignatureValid = false //签名有效
    var process = false          //是否已处理

    companion object {
        var PRODUCT_TYPE_UNKNOWN = -1
        var PRODUCT_TYPE_INAPP = 0
        var PRODUCT_TYPE_SUBS = 1
    }


    constructor()

    /**
     * Takes orderId and signature from the caller and reads only productId and acknowledgement
     * from the JSON.
     */
    constructor(orderId: String,
                signature: String,
                orderData: String) {
        this.orderId = orderId
        this.signature = signature
        this.orderData = orderData
        this.orderParseData = parsePurchaseToJson(orderData)
        try {
            this.productId = orderParseData.optString("productId")
            // The JSON key "acknowledged" holds a boolean that maps to 0 or 1, so
            // {"acknowledged":true} gives STATE_ACKNOWLEDGED (1), and a missing key gives
            // STATE_NONACKNOWLEDGE (0).
            this.acknowledgementState = if (orderParseData.optBoolean("acknowledged"))
                AcknowledgementState.STATE_ACKNOWLEDGED else AcknowledgementState.STATE_NONACKNOWLEDGE
        } catch (e: Exception) {
            Log.w("PurchasesDetail", e.toString())
        }
    }

    /**
     * Reads orderId, signature and productId all from the JSON itself, and leaves
     * acknowledgementState at its default of 0.
     */
    constructor(orderData: String) {
        this.orderData = orderData
        this.orderParseData = parsePurchaseToJson(orderData)
        try {
            this.orderId = orderParseData.optString("orderId")
            this.signature = orderParseData.optString("signature")
            this.productId = orderParseData.optString("productId")
        } catch (e: Exception) {
            Log.w("PurchasesDetail", e.toString())
        }
    }

    fun setOrderDetails(orderDetailString: String) {
        var orderDetails = parsePurchaseToJson(orderDetailString)
        try {
            this.expiryTimeMillis = orderDetails.optLong("expiryTimeMillis")
            this.countryCode = orderDetails.optString("countryCode")
            this.kind = orderDetails.optString("kind")
            // Reads an integer key "acknowledgementState" here, unlike the boolean "acknowledged"
            // used in the constructor, and overwrites whatever value the constructor set.
            this.acknowledgementState = orderDetails.optInt("acknowledgementState")
            this.priceCurrencyCode = orderDetails.optString("priceCurrencyCode")
            this.priceAmountMicros = orderDetails.optLong("priceAmountMicros")
            this.autoRenewing = orderDetails.optBoolean("autoRenewing")
            this.purchaseType = orderDetails.optInt("purchaseType")
        } catch (e: Exception) {
            Log.w("PurchasesDetail", e.toString())
        }
    }

    /**
     * With the default expiryTimeMillis of 0, this returns true for any real timestamp until
     * setOrderDetails supplies an expiry.
     */
    fun isExpire(): Boolean {
        return expiryTimeMillis < systemTimestamp
    }

    /**
     * Any parse failure returns an empty JSONObject instead of throwing, so callers never receive
     * null.
     */
    private fun parsePurchaseToJson(purchaseString: String): JSONObject {
        return try {
            JSONObject(purchaseString)
        } catch (e: Exception) {
            JSONObject()
        }
    }

    /**
     * The output includes the raw signature and orderData.
     */
    override fun toString(): String {
        return "[PurchasesDetail] " +
                "orderId:$orderId," +
                "expiryTimeMillis:$expiryTimeMillis," +
                "systemTimestamp:$systemTimestamp," +
                "isExpire:${isExpire()}," +
                "signature:$signature," +
                "orderData:$orderData"
    }
}
