/*
 * Names of the IAP SQLite database and its two tables: product info, looked up by productId, and
 * order info, looked up by orderId. IAPDbData reads and writes both tables using these names.
 */
package com.talvirio.sdk.iap.proxy.db

object DbConstant {

    const val IAP_DB_NAME = "telnono_iap_db"
    const val IAP_DB_VERSION = 1

    object TABLE_PRODUCT {
        const val IAP_DB_PRODUCT_TABLE_NAME = "iap_product_info"
        const val IAP_PRODUCT_ID = "productId"
        const val IAP_PRODUCT_TYPE = "productType"
        const val IAP_PRODUCT_INFO = "productInfo"
    }

    object TABLE_ORDER {
        const val IAP_DB_ORDER_TABLE_NAME = "iap_order_info"
        const val IAP_ORDER_ID = "orderId"
        const val IAP_PRODUCT_ID = "productId"
        const val IAP_ORDER_SIGNATURE = "signature"
        const val IAP_ORDER_INFO = "orderInfo"
        const val IAP_PRODUCT_INFO = "productInfo"
    }

}
