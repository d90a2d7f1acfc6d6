/*
 * Persists product and order details in the local SQLite database through Anko's helpers. Each
 * save first looks its id up with the matching get call, then inserts or updates, so callers get
 * upsert behaviour. Get calls parse matching rows into ProductModel or OrderModel and rebuild a
 * ProductDetail or PurchasesDetail from the stored raw data. Every call runs inside its own
 * IAPDbHelper.getInstance(context).use block.
 */
package com.talvirio.sdk.iap.proxy.db

import android.content.Context
import android.util.Log
import com.talvirio.sdk.iap.proxy.entity.ProductDetail
import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail
import org.jetbrains.anko.db.MapRowParser
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update

object IAPDbData {

    /**
     * 产品信息存入数据库，去重
     */
    fun saveProductInfo(context : Context, product: ProductDetail) {
        // A non-null result means at least one row has this productId, which decides between
        // insert and update.
        val oldProductDetail = getProductInfo(context, product.productId)
        if(oldProductDetail == null){
            IAPDbHelper.getInstance(context).use {
                // productData goes into the productInfo column, the value getProductInfo later
                // passes back to the ProductDetail constructor.
                insert(
                    DbConstant.TABLE_PRODUCT.IAP_DB_PRODUCT_TABLE_NAME,
                    DbConstant.TABLE_PRODUCT.IAP_PRODUCT_ID to product.productId,
                    DbConstant.TABLE_PRODUCT.IAP_PRODUCT_INFO to product.productData,
                    DbConstant.TABLE_PRODUCT.IAP_PRODUCT_TYPE to product.productType
                )
            }
        }else{
            IAPDbHelper.getInstance(context).use {
                // The update matches on productId alone and rewrites all three columns, with
                // productId set to its existing value.
                update(
                    DbConstant.TABLE_PRODUCT.IAP_DB_PRODUCT_TABLE_NAME,
                    DbConstant.TABLE_PRODUCT.IAP_PRODUCT_ID to product.productId,
                    DbConstant.TABLE_PRODUCT.IAP_PRODUCT_INFO to product.productData,
                    DbConstant.TABLE_PRODUCT.IAP_PRODUCT_TYPE to product.productType
                ).whereSimple(
                    "${DbConstant.TABLE_PRODUCT.IAP_PRODUCT_ID}=?",
                    product.productId
                ).exec()
            }
        }
    }

    fun getProductInfo(context: Context, productId : String) : ProductDetail? {

        // use returns the block's value, so productList is the parsed row list.
        val productList = IAPDbHelper.getInstance(context).use {
            val select = select(
                DbConstant.TABLE_PRODUCT.IAP_DB_PRODUCT_TABLE_NAME
            ).whereSimple(
                "${DbConstant.TABLE_PRODUCT.IAP_PRODUCT_ID}=?",
                productId
            )
            // Anko hands each row over as a column-name map, and the cast lets ProductModel wrap
            // it.
            val parser = object : MapRowParser<ProductModel> {
                override fun parseRow(columns: Map<String, Any?>): ProductModel {
                    return ProductModel(columns as MutableMap<String, Any?>)
                }
            }

            // exec closes the cursor once the rows are parsed
            val rowList: List<ProductModel> = select.exec {
                parseList(parser)
            }

            Log.e("telnono", "getProductInfo result:$rowList")

            return@use rowList
        }

        // Each row overwrites iapProduct, so if two rows share the id, the second one returned
        // wins. With no rows, the result is null.
        var iapProduct : ProductDetail? = null
        productList.forEach{
            Log.e("telnono", "result productId:${it.productId},productType:${it.productType},productInfo:${it.productInfo}")
            iapProduct = ProductDetail(it.productInfo)
            // The stored productType is converted with toInt() and applied after the detail is
            // built from productInfo.
            iapProduct?.productType = it.productType.toInt()
        }

        return iapProduct
    }

    /**
     * Removes every row with this productId. An absent id deletes nothing.
     */
    fun deleteProductInfo(context : Context, productId : String) {
        IAPDbHelper.getInstance(context).use {
            delete(
                DbConstant.TABLE_PRODUCT.IAP_DB_PRODUCT_TABLE_NAME,
                "${DbConstant.TABLE_PRODUCT.IAP_PRODUCT_ID}=?",
                arrayOf(productId)
            )
        }
    }

    /**
     * 订单信息存入数据库，去重
     */
    fun saveOrderInfo(context : Context, order: PurchasesDetail) {
        // Same upsert as saveProductInfo, keyed on orderId.
        val oldOrderDetail = getOrderInfo(context, order.orderId)
        if(oldOrderDetail == null){
            IAPDbHelper.getInstance(context).use {
                // The signature gets its own column because getOrderInfo builds the detail from
                // orderData alone and then sets the signature from this column.
                insert(
                    DbConstant.TABLE_ORDER.IAP_DB_ORDER_TABLE_NAME,
                    DbConstant.TABLE_ORDER.IAP_ORDER_ID to order.orderId,
                    DbConstant.TABLE_ORDER.IAP_ORDER_SIGNATURE to order.signature,
                    DbConstant.TABLE_ORDER.IAP_ORDER_INFO to order.orderData
                )
            }
        }else{
            IAPDbHelper.getInstance(context).use {
                update(
                    DbConstant.TABLE_ORDER.IAP_DB_ORDER_TABLE_NAME,
                    DbConstant.TABLE_ORDER.IAP_ORDER_ID to order.orderId,
                    DbConstant.TABLE_ORDER.IAP_ORDER_SIGNATURE to order.signature,
                    DbConstant.TABLE_ORDER.IAP_ORDER_INFO to order.orderData
                ).whereSimple(
                    "${DbConstant.TABLE_ORDER.IAP_ORDER_ID}=?",
                    order.orderId
                ).exec()
            }
        }
    }

    fun getOrderInfo(context: Context, orderId: String) : PurchasesDetail? {

        // Same read path as getProductInfo, against the order table.
        val orderList = IAPDbHelper.getInstance(context).use {
            val select = select(
                DbConstant.TABLE_ORDER.IAP_DB_ORDER_TABLE_NAME
            ).whereSimple(
                "${DbConstant.TABLE_ORDER.IAP_ORDER_ID}=?",
                orderId
            )
            val parser = object : MapRowParser<OrderModel> {
                override fun parseRow(columns: Map<String, Any?>): OrderModel {
                    return OrderModel(columns as MutableMap<String, Any?>)
                }
            }

            // exec closes the cursor once the rows are parsed
            val rowList: List<OrderModel> = select.exec {
                parseList(parser)
            }

            Log.e("telnono", "getOrderInfo result:$rowList")

            return@use rowList
        }

        // The last matching row wins, and the result is null when orderId has no row.
        var iapOrder : PurchasesDetail? = null
        orderList.forEach{
            Log.e("telnono", "result orderId:${it.orderId},signature:${it.signature},orderInfo:${it.orderInfo}")
            iapOrder = PurchasesDetail(it.orderInfo)
            iapOrder?.signature = it.signature
        }

        return iapOrder
    }

    /**
     * Removes every row with this orderId. An absent id deletes nothing.
     */
    fun deleteOrderInfo(context : Context, orderId : String) {
        IAPDbHelper.getInstance(context).use {
            delete(
                DbConstant.TABLE_ORDER.IAP_DB_ORDER_TABLE_NAME,
                "${DbConstant.TABLE_ORDER.IAP_ORDER_ID}=?",
                arrayOf(orderId)
            )
        }
    }
}
