/*
 * Sends an order id to the server's order-query endpoint and reports the outcome through the
 * caller's listener. A successful response body is parsed with Gson into ServerOrderResponseEntity
 * and passed to onQuerySuccess. A failed request's code and message go unchanged to onQueryFailed.
 * Each step is logged through NoxLog.
 */
package com.talvirio.sdk.iap.proxy.server

import com.talvirio.sdk.iap.network.NetworkRequestListener
import com.talvirio.sdk.iap.network.Request
import com.talvirio.sdk.iap.proxy.entity.RequestEntity
import com.talvirio.sdk.iap.proxy.entity.ServerOrderResponseEntity
import com.talvirio.sdk.iap.proxy.listener.OnOrderQueryListener
import com.talvirio.sdk.iap.utils.NoxLog
import com.google.gson.Gson

/**
 * 服务端订单查询的管理类
 */
object IAPServerManager{

    /**
     * 向服务端查询订单，结果通过 orderQueryListener 回调
     */
    fun queryOrderFromServer(orderId: String, orderQueryListener: OnOrderQueryListener) {
        NoxLog.e("queryOrderFromServer orderId:${orderId}")

        val entity = RequestEntity(orderId)
        // The URL is read from ServerParams at call time, and it is a var, so reassigning it
        // changes where later queries go.
        Request.doRequest(ServerParams.URL_ORDER_QUERY, entity, object : NetworkRequestListener {
            override fun onRequestSuccess(responseContent: String) {
                NoxLog.e("queryOrderFromServer onRequestSuccess responseContent:${responseContent}")
                val responseOrder = Gson().fromJson(responseContent, ServerOrderResponseEntity::class.java)

                orderQueryListener.onQuerySuccess(responseOrder)

            }

            override fun onRequestFailed(code: Int, message: String) {
                NoxLog.e("queryOrderFromServer onRequestFailed code:${code},message:${message}")

                orderQueryListener.onQueryFailed(code,message)

            }
        })
    }
}
