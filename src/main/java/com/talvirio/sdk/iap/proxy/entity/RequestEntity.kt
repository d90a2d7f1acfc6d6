/*
 * Carries an order id for a request, copied from the constructor argument.
 */
package com.talvirio.sdk.iap.proxy.entity

class RequestEntity(thirdOrderId: String) {
    var orderId = thirdOrderId
}
