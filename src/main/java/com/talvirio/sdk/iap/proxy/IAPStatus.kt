/*
 * Lifecycle states a payment channel reports through getIAPServiceStatus.
 */
package com.talvirio.sdk.iap.proxy

enum class IAPStatus{
     NO_INIT, //未初始化
     INITING,
     INITED,
     AVAILABLE,
     UNAVAILABLE
}
