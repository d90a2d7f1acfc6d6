/*
 * Names the product table and its column keys, and wraps a row in a map whose keys match those
 * columns.
 */
package com.talvirio.sdk.iap.proxy.db

const val TABLE_SKU_INFO = "iap_product_info"

object COLS {
  const val _ID = "_id"
  const val COLUMS_SKU_ID = "productId"
  const val COLUMS_SKU_INFO = "productInfo"
  const val COLUMS_SKU_TYPE = "productType"

}

class ProductModel(var map: MutableMap<String, Any?>) {
  constructor(productId: String, productType: Int, productInfo: String) : this(HashMap()) {
    this.productId = productId
    // The property is typed Long, so the Int argument is widened before it is stored in the map.
    this.productType = productType.toLong()
    this.productInfo = productInfo
  }

  var _id: String by map
  var productId: String by map
  var productType: Long by map
  var productInfo: String by map
}
