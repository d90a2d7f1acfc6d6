/*
 * Holds the server base address and the order-query URL built from it.
 */
package com.talvirio.sdk.iap.proxy.server

/**
 * 服务器请求地址
 */
object ServerParams{
    private const val URL_SERVER_HOST = "https://iap.sdk.example/"


    var URL_ORDER_QUERY = URL_SERVER_HOST + "ws/iap/android/order"

}
