/*
 * Builds a product description from a JSON string. Each string constructor keeps the raw text,
 * parses it into a JSONObject and copies the known fields into properties. Malformed JSON gives an
 * empty object, so the string fields become empty, priceAmountMicros becomes 0 and productType
 * becomes PRODUCT_TYPE_UNKNOWN.
 */
package com.talvirio.sdk.iap.proxy.entity

import org.json.JSONObject

class ProductDetail {
  companion object {
    var PRODUCT_TYPE_UNKNOWN = -1
    var PRODUCT_TYPE_INAPP = 0        //内购类型为消耗性商品 ，用于消耗性商品的内购
    var PRODUCT_TYPE_SUBS  = 1        //内购类型为订阅型商品，用于订阅型商品的内购
    var PRODUCT_TYPE_NONCONSUME = 2   //内购类型为非消耗性商品 ，用于非消耗性商品的内购
  }

  /**
   * Only the two-argument constructor sets this, so toString throws until it is assigned.
   */
  lateinit var productId: String
  var priceAmountMicros = 0L
  var productType = PurchasesDetail.PRODUCT_TYPE_INAPP

  var price = ""
  var priceCurrencyCode = ""
  var title = ""
  var description = ""
  var productDetailToken = ""
  var subscriptionPeriod = ""
  var customProductType = PurchasesDetail.PRODUCT_TYPE_INAPP

  //原始SKU Detail json
  var productData: String? = null
  var productParseData: JSONObject? = null

  constructor() {}
  constructor(productData: String) : this() {
    this.productData = productData
    productParseData = parseProductToJson(productData)
    parseProductData(productParseData)
  }

  constructor(productId: String, productData: String) : this() {
    this.productId = productId
    this.productData = productData
    productParseData = parseProductToJson(productData)
    parseProductData(productParseData)
  }

  //解析json数据
  private fun parseProductToJson(productString: String): JSONObject {
    return try {
      JSONObject(productString)
    } catch (e: Exception) {
      JSONObject()
    }
  }

  //将json数据解析成字段
  private fun parseProductData(productData: JSONObject?) {
    if (productData == null) {
      return
    }
    price = productData.optString("price")
    // Micros value, for example 990000 for a price of 0.99 in priceCurrencyCode.
    priceAmountMicros = productData.optLong("price_amount_micros")
    priceCurrencyCode = productData.optString("price_currency_code")
    title = productData.optString("title")
    description = productData.optString("description")
    productDetailToken = productData.optString("skuDetailsToken")
    subscriptionPeriod = productData.optString("subscriptionPeriod")
    val typeString = productData.optString("type")
    // Only "inapp" and "subs" are mapped; any other or missing type gives PRODUCT_TYPE_UNKNOWN,
    // and PRODUCT_TYPE_NONCONSUME is never produced here.
    productType = when (typeString) {
      "inapp" -> PRODUCT_TYPE_INAPP
      "subs" -> PRODUCT_TYPE_SUBS
      else -> PRODUCT_TYPE_UNKNOWN
    }
  }

  override fun toString(): String {
    return "[ProductDetail] productId:$productId,productInfo:$productData"
  }
}
