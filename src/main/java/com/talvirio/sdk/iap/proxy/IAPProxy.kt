/*
 * Declares the contract each payment-channel proxy implements: initialise, query product details
 * for one-time and subscription items, query and process existing purchases, consume a product and
 * report channel status. Query results come back through the listener passed with each call.
 * Purchase updates and channel status changes come through listeners registered separately. The
 * init contract asks implementations to query orders from within the init callback.
 */
package com.talvirio.sdk.iap.proxy

import android.app.Activity
import android.content.Context
import com.talvirio.sdk.iap.IAPServiceStatusChangeListener
import com.talvirio.sdk.iap.proxy.entity.InitEntity
import com.talvirio.sdk.iap.proxy.entity.ProductDetail
import com.talvirio.sdk.iap.proxy.entity.PurchasesDetail
import com.talvirio.sdk.iap.proxy.listener.OnIAPInitListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPProcessPurchasesListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPProductDetailsQueryListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPPurchasesQueryListener
import com.talvirio.sdk.iap.proxy.listener.OnIAPPurchasesUpdateListener

abstract class IAPProxy {

    /**
     * 初始化支付代理，需要在该回调中查询订单
     */
    abstract fun init(context : Context, initEntity: InitEntity, iapInitListener : OnIAPInitListener)
    /**
     * 消耗型道具商品信息查询
     */
    abstract fun queryPurchaseProductDetails(consumeProductList : List<String>,
                                    nonConsumeProductList : List<String>,
                                    queryListener : OnIAPProductDetailsQueryListener)
    /**
     * 通过系统订阅类型获取商品信息
     */
    abstract fun querySubscriptionProductDetails(productList : List<String>,
                                                 queryListener : OnIAPProductDetailsQueryListener)

    /**
     * 支付渠道是否支持订阅
     */
    abstract fun isSupportSubscription() : Boolean

    /**
     * Results arrive through the listener.
     */
    abstract fun queryPurchases(purchasesQueryListener : OnIAPPurchasesQueryListener)

    /**
     * 更新订单状态
     */
    abstract fun processPurchases(purchasesDetails : HashSet<PurchasesDetail>,
                                  processPurchasesListener : OnIAPProcessPurchasesListener)
    /**
     * Consume takes an Activity rather than a Context, and unlike the query calls it takes no
     * result listener.
     */
    abstract fun consume(activity : Activity, product : ProductDetail)
    /**
     * 注册支付状态更新监听
     */
    abstract fun registerPurchasesUpdateListener(purchasesUpdateListener : OnIAPPurchasesUpdateListener)
    /**
     * 注册支付渠道状态更新监听
     */
    abstract fun registerIAPServiceStatusChangeListener(statusChangeListener : IAPServiceStatusChangeListener)
    /**
     *  获取支付渠道状态
     *
     */
    abstract fun getIAPServiceStatus() : IAPStatus
}
