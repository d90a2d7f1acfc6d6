/*
 * Names the order table and its column keys, and wraps a row in a map-backed model whose
 * properties read and write those same keys.
 */
package com.talvirio.sdk.iap.proxy.db

const val TABLE_ORDER = "iap_order_info"

/*
	将约束字段统一放到同一个地方
 */
object COLUMNS {
  const val _ID = "_id"
  const val COLUMS_ORDER_SIGNATURE = "signature"
  const val COLUMS_ORDER_ID = "orderId"
  const val COLUMS_ORDER_INFO = "orderInfo"

}

class OrderModel(var map: MutableMap<String, Any?>) {

  var _id: String by map
  var signature: String by map
  var orderId: String by map
  var orderInfo: String by map

  /**
   * This constructor leaves signature and _id out of the map, and reading either one throws
   * NoSuchElementException.
   */
  constructor(orderId: String, orderInfo: String) : this(HashMap()) {
    this.orderId = orderId
    this.orderInfo = orderInfo
  }

  constructor(orderId: String, signature: String, orderInfo: String) : this(HashMap()) {
    this.orderId = orderId
    this.signature = signature
    this.orderInfo = orderInfo
  }
}
